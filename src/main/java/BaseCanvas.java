/*
 * Empty abstract Canvas base; GameCanvas extends it for all behavior.
 */
import javax.microedition.lcdui.Canvas;

abstract class BaseCanvas extends Canvas {
}
