/**
 * Marker interface inheriting Flags; GameCanvas and StringResources implement it.
 */
interface Config extends Flags {
}
