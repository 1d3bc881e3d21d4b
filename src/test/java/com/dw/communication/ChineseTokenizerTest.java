package com.dw.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class ChineseTokenizerTest {
    private static final String[] PIECES = {"<unk>", "</s>", "\u2581你好", "\u2581你", "好", "\u2581世界", ">>zh<<", "<pad>"};

    private static ChineseTokenizer tokenizer() {
        HashMap<String, ScoredToken> vocab = new HashMap<>();
        vocab.put("\u2581你好", new ScoredToken(2, -1.0));
        vocab.put("\u2581你", new ScoredToken(3, -0.8));
        vocab.put("好", new ScoredToken(4, -0.8));
        vocab.put("\u2581世界", new ScoredToken(5, -1.0));
        return new ChineseTokenizer(vocab, new HashMap<>(), PIECES, 0, 3, -10.0);
    }

    @Test
    public void encodeTakesTheBestScoringPiecesBetweenPromptAndEnd() {
        // "▁你好" (-1.0) beats "▁你" + "好" (-1.6); full-width space folds to a plain one
        assertArrayEquals(new long[] {6, 2, 5, 1}, tokenizer().encode(6, " 你好\u3000世界 ", 1)[0]);
        // an unknown code point falls back to the unknown id; no prompt when its id is negative
        assertArrayEquals(new long[] {2, 0, 1}, tokenizer().encode(-1, "你好\uD83D\uDE00", 1)[0]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void blankTextIsRefused() {
        tokenizer().encode(6, " \n ", 1);
    }

    @Test
    public void decodeDropsSpecialIdsAndLanguageTags() {
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(6, 2, 0, 7, 5, 1, 99));
        assertEquals("你好 世界", tokenizer().decode(ids, 1, -1));
    }
}
