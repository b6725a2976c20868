package link.sigma5.wordris;

/**
 * Start class: the game's languages and block sets, and the entry point that starts the web
 * server.
 */
public class Lantrix {

    public enum Lang { ENG, FRA, RUS, BLOCK, COLOR }

    public enum BlockSet { BASE, EXT }

    public static void main(String[] args) {
        WebApplication.start(args);
    }
}
