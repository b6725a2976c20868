/*
 * Commands a client may send; incoming text is matched against these names.
 */
package link.sigma5.wordris;

public enum InputAction {
    LEFT,
    RIGHT,
    ROTATE_CW,
    ROTATE_CCW,
    SOFT_DROP,
    SOFT_DROP_OFF,
    FAST_DROP,
    EXIT
}
