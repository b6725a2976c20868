/*
 * Builds scoreboard section ids as lang_minLetters_blockSet_version; for example ENG, 3, BASE
 * gives ENG_3_BASE_v4. Any COLOR lang, in any case, gets one fixed colour id.
 */
package link.sigma5.wordris;

public final class ScoreSections {

    private static final String SCORING_VERSION = "v4";
    private static final String COLOR_SCORING_VERSION = "c2";
    private static final String COLOR_LANG = "COLOR";

    private ScoreSections() {
    }

    public static String sectionId(String lang, int minLetters, String blockSet) {
        if (COLOR_LANG.equalsIgnoreCase(lang)) {
            return COLOR_LANG + "_5_" + Lantrix.BlockSet.BASE + "_" + COLOR_SCORING_VERSION;
        }
        return lang + "_" + minLetters + "_" + blockSet + "_" + SCORING_VERSION;
    }
}
