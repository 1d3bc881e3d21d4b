/*
 * Converts text to model input ids with a scored vocabulary, and ids back to text. encode
 * normalizes the text, marks each word start with "▁", then fills a table over code-point
 * boundaries with the best total piece score for reaching each boundary. It walks that table back
 * from the end to get the pieces, then adds an optional prompt id before them and the special id
 * after them. decode drops control ids, special tokens and language tags, then turns "▁" back into
 * spaces. The constructor sets the vocabulary, piece table and scores once, and both methods read
 * them.
 */
package com.dw.communication;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/** Chinese tokenizer that segments text into vocabulary pieces by the best total score. */
public final class ChineseTokenizer {

	public final HashMap<String, ScoredToken> vocab;
	public final HashMap<String, Integer> reverseVocab;
	public final int unkId;
	public final String[] pieces;
	/**
	 * Longest piece tried at each position, counted in code points rather than chars.
	 */
	public final int maxPieceLength;
	public final double unkScore;

	public ChineseTokenizer(HashMap<String, ScoredToken> vocab, HashMap<String, Integer> reverseVocab, String[] pieces, int unkId, int maxPieceLength, double unkScore) {
		this.vocab = vocab;
		this.reverseVocab = reverseVocab;
		this.pieces = pieces;
		this.unkId = unkId;
		this.maxPieceLength = maxPieceLength;
		this.unkScore = unkScore;
	}

	public static boolean isSpecialToken(String token) { return "</s>".equals(token) || "<s>".equals(token) || "<unk>".equals(token) || "<pad>".equals(token); }

	public final String decode(ArrayList<Integer> ids, int specialId, int decoderPromptId) {
		StringBuilder builder = new StringBuilder();
		for (int id : ids) {
			// Ids outside the pieces array are skipped instead of throwing.
			if (id == specialId || id == decoderPromptId || id == unkId || id < 0 || id >= pieces.length) continue;
			String piece = pieces[id];
			// Skip language tags such as ">>zh<<"
			if (piece != null && !isSpecialToken(piece) && !piece.matches("^>>[^<>]+<<$")) builder.append(piece);
		}
		// For example, pieces "▁你好" and "▁世界" join to "▁你好▁世界", which becomes "你好 世界" after the
		// replace and trim.
		return builder.toString().replace("▁", " ").trim().replaceAll("[ \\t]+", " ");
	}

	public final long[][] encode(int decoderPromptId, String text, int specialId) {
		if (text == null) text = "";
		// NFKC folds full-width and compatibility forms, and every run of whitespace becomes one
		// space, so " a  b " becomes "a b" and then "▁a▁b".
		text = Normalizer.normalize(text, Normalizer.Form.NFKC).replaceAll("\\s+", " ").trim();
		if (!text.isEmpty()) text = "▁" + text.replace(" ", "▁");
		// Null, empty or whitespace-only input ends here.
		if (text.isEmpty()) throw new IllegalArgumentException("There is no text to translate.");
		// Maps each code-point index to its char offset, so a surrogate pair is never split. The
		// extra last entry is the text length, which lets substring take a piece that ends the
		// text.
		int[] starts = new int[text.codePointCount(0, text.length()) + 1];
		for (int i = 0, offset = 0; i < starts.length - 1; i++) {
			starts[i] = offset;
			offset += Character.charCount(text.codePointAt(offset));
		}
		starts[starts.length - 1] = text.length();
		double[] scores = new double[starts.length];
		int[] previous = new int[starts.length];
		int[] pieceIds = new int[starts.length];
		// An infinite score marks a boundary that no segmentation reaches yet; only boundary 0
		// starts reachable.
		Arrays.fill(scores, Double.NEGATIVE_INFINITY);
		Arrays.fill(previous, -1);
		scores[0] = 0;
		for (int current = 0; current < starts.length - 1; current++) {
			if (Double.isInfinite(scores[current])) continue;
			int maxEnd = Math.min(starts.length - 1, current + maxPieceLength);
			for (int end = current + 1; end <= maxEnd; end++) {
				String part = text.substring(starts[current], starts[end]);
				ScoredToken matched = vocab.get(part);
				if (matched == null) continue;
				double score = scores[current] + matched.level;
				// Strict comparison keeps the first path found when two paths tie.
				if (score > scores[end]) {
					scores[end] = score;
					previous[end] = current;
					pieceIds[end] = matched.index;
				}
			}
			// A single code point can always fall back to the unknown piece
			double fallback = scores[current] + unkScore;
			if (fallback > scores[current + 1]) {
				scores[current + 1] = fallback;
				previous[current + 1] = current;
				pieceIds[current + 1] = unkId;
			}
		}
		int current = starts.length - 1;
		// With a finite unkScore the fallback reaches every boundary, so this only fails when
		// scores cannot build a path.
		if (previous[current] < 0) throw new IllegalStateException("The Chinese tokenizer could not segment this text.");
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Follows the back pointers from the end to 0, which yields the ids last to first.
		while (current > 0) {
			ids.add(pieceIds[current]);
			current = previous[current];
		}
		Collections.reverse(ids);
		if (decoderPromptId >= 0) ids.add(0, decoderPromptId);
		ids.add(specialId);
		// The 256-id limit counts the prompt id and the trailing special id.
		if (ids.size() > 256) throw new IllegalArgumentException("This message is too long for the on-device Chinese model.");
		long[][] input = new long[1][ids.size()];
		for (int i = 0; i < ids.size(); i++) input[0][i] = ids.get(i);
		return input;
	}
}
