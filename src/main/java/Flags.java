/**
 * Holds constant enabled, computed once by initEnabled, which returns true.
 */
interface Flags {

    static final boolean enabled =
        initEnabled();

    static boolean initEnabled() {

        return true;

    }
}
