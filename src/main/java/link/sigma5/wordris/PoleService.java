/*
 * A single check: whether a char block may sit at x, y.
 */
package link.sigma5.wordris;

public interface PoleService {
    boolean isPossiblePosition(int x, int y, char[][] block);
}
