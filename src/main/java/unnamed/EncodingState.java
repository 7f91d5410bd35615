/*
 * The state of a Data Matrix high-level encoding: the message, the read position, the codewords
 * written so far, the symbol size chosen for them (updateSymbolInfo picks the smallest symbol
 * that holds the given count, from zxing's symbol table) and the mode to switch to next
 * (newEncoding, -1 for none).
 */
package unnamed;

import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

public class EncodingState {
    public final String message;
    public final StringBuilder codewords;
    public int pos;
    public int newEncoding = -1;
    public SymbolInfo symbolInfo;

    public EncodingState(String message) {
        this.message = message;
        this.codewords = new StringBuilder(message.length());
    }

    public boolean hasMoreCharacters() {
        return pos < message.length();
    }

    public char currentChar() {
        return message.charAt(pos);
    }

    public void writeCodeword(char codeword) {
        codewords.append(codeword);
    }

    public void updateSymbolInfo(int length) {
        if (symbolInfo == null || length > symbolInfo.getDataCapacity()) {
            symbolInfo = SymbolInfo.lookup(length, SymbolShapeHint.FORCE_NONE, null, null, true);
        }
    }
}
