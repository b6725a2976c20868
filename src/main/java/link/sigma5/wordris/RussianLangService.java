/*
 * Supplies the Russian settings that LangService asks for: a dictionary file name, a range of
 * letters, the vowels and a table of letter pairs.
 */
package link.sigma5.wordris;

public class RussianLangService extends LangService {

    /**
     * Each row holds two one-letter strings, and the same array is returned on every call.
     */
    private static final String[][] BIGRAMS = {
            {"\u0421", "\u0422"}, {"\u041d", "\u041e"}, {"\u0415", "\u041d"}, {"\u0422", "\u041e"},
            {"\u041d", "\u0410"}, {"\u041e", "\u0412"}, {"\u041d", "\u0418"}, {"\u0420", "\u0410"},
            {"\u0412", "\u041e"}, {"\u041a", "\u041e"}, {"\u041f", "\u041e"}, {"\u041f", "\u0420"},
            {"\u0415", "\u0420"}, {"\u041e", "\u041b"}, {"\u0414", "\u0415"}
    };

    @Override
    protected String getDictionaryFileName() {
        return "dictionary_ru.lst";
    }

    @Override
    protected char getLetterFrom() {
        return '\u0410';
    }

    @Override
    protected char getLetterTo() {
        return '\u042f';
    }

    @Override
    protected String getVowels() {
        return "\u0410\u0415\u0418\u041e\u0423\u042b\u042d\u042e\u042f";
    }

    @Override
    protected String[][] getBigramTable() {
        return BIGRAMS;
    }
}
