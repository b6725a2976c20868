/*
 * Symbol mode: the word list is built in code as runs of one repeated block symbol, and each
 * falling cell is drawn uniformly from the same five symbols, so a line of matching symbols can
 * match a list entry.
 */
package link.sigma5.wordris;

import java.util.HashSet;

public class BlockLangService extends LangService {
    private static final Character[] BLOCK_CHARS = {'#', '$', '@', '*', '+'  };
    @Override
    protected String getDictionaryFileName() {
        return null;
    }

    @Override
    protected char getLetterFrom() {
        return 0;
    }

    @Override
    protected char getLetterTo() {
        return 0;
    }

    @Override
    protected String getVowels() {
        return null;
    }

    @Override
    protected String[][] getBigramTable() {
        return null;
    }

    public BlockLangService() {
        this.dictionary = new HashSet<>();
        for(Character c : BLOCK_CHARS) {
            // Lengths 3 to 9 inclusive: five symbols times seven lengths gives 35 entries, from
            // "###" up to "#########".
            for(int i = 3; i < 10; i++ ) {
                this.dictionary.add(String.valueOf(c).repeat(i));
            }
        }
    }

    @Override
    public Character getLetter() {
        return BLOCK_CHARS[rnd.nextInt(BLOCK_CHARS.length)];
    }
}
