package link.sigma5.wordris;

public interface PoleService {
    boolean isPossiblePosition(int pRow, int pCol, char[][] pBlock);
}
