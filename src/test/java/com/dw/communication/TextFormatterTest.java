package com.dw.communication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextFormatterTest {
    @Test
    public void draftsBecomeHeadingListsAndParagraphs() {
        String draft = "Dear team\n- **first** point\n* second\n\nThanks";
        assertEquals("<h2>Dear team</h2><ul><li><strong>first</strong> point</li><li>second</li></ul><p>Thanks</p>",
                TextFormatter.toHtml(draft, true));
        assertEquals("<p>Dear team</p><ul><li><strong>first</strong> point</li><li>second</li></ul><p>Thanks</p>",
                TextFormatter.toHtml(draft, false));
        assertEquals("", TextFormatter.toHtml("  \n ", true));
    }

    @Test
    public void inlineTextIsEscapedBeforeMarkup() {
        assertEquals("&lt;script&gt; &amp; <em>x</em> &quot;q&quot; &#39;s", TextFormatter.formatInline("<script> & _x_ \"q\" 's"));
        assertEquals("<strong>a</strong> and <strong>b</strong>", TextFormatter.formatInline("**a** and **b**"));
    }

    @Test
    public void overlongHtmlIsRebuiltFromTheFirst4000CharactersWithoutHeading() {
        StringBuilder text = new StringBuilder("Title\n");
        for (int i = 0; i < 3000; i++) text.append("& ");
        String html = TextFormatter.toHtml(text.toString(), true);
        // 6005 characters escape to 17999 in one paragraph; the first 4000 hold "Title" and 1997 "&"
        assertEquals("<p>Title</p><p>&amp; &amp;", html.substring(0, 26));
        assertEquals(12 + 3 + 1997 * 5 + 1996 + 4, html.length());
    }

    @Test
    public void aShortTextOfAmpersandsThatEscapesTooLongIsHalvedUntilItFits() {
        // 3000 "&" escape to 15007 characters: half the text is kept; 5000 keep 4000, then 2000.
        assertEquals(3 + 1500 * 5 + 4, TextFormatter.toHtml("&".repeat(3000), true).length());
        assertEquals(3 + 2000 * 5 + 4, TextFormatter.toHtml("&".repeat(5000), true).length());
    }
}
