/*
 * Holds a fixed list of mini app descriptions, plus lookups over whichever list is currently
 * exposed. The 13 entries are built once at class load into an unmodifiable list. visibleApps
 * starts as that list but can be pointed at another one, and both lookups read the list it holds
 * at call time. Lookups scan linearly and compare exact strings, returning null or an empty list
 * when nothing matches.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class MiniAppCatalog2 {
    /**
     * Scans see the entries in the order written here, and the final integer argument rises from
     * 10 to 80 along the list. Each entry names a folder under miniapps/ ending in a slash, the
     * file index.html, and a cover image path inside that same folder. Two entries carry
     * "on-demand" and the rest carry "bundled". The list is unmodifiable, so any change to what is
     * shown has to go through visibleApps rather than this list.
     */
    public static final List catalog =
        Collections.unmodifiableList(Arrays.asList(
        new MiniAppInfo(
            "antaryatra", "Antaryatra",
            "Three Gita leaves for your inner weather",
            "Single Person", "Spiritual",
            "miniapps/antaryatra-v2/", "index.html",
            "miniapps/antaryatra-v2/antaryatra-dawn.webp",
            "miniapp_antaryatra_cover",
            "miniapp_antaryatra_v2_icon",
            "Reflection", "Private reflection. Progress stays on this phone.",
            true, false, false, "bundled", 10),
        new MiniAppInfo(
            "eagle-trail", "Eagle Trail",
            "A new path to solve every day",
            "Single Person", "Games",
            "miniapps/eagle-trail/", "index.html",
            "miniapps/eagle-trail/eagle-glide.webp",
            "miniapp_eagle_trail_eagle",
            "miniapp_eagle_trail_eagle",
            "Daily path", "Play offline. Join the daily leaderboard when signed in.",
            false, true, false, "bundled", 20),
        new MiniAppInfo(
            "eagle-sudoku", "Eagle Sudoku",
            "Clear every line with calm precision",
            "Single Person", "Games",
            "miniapps/eagle-sudoku/", "index.html",
            "miniapps/eagle-sudoku/cover.webp",
            "miniapp_eagle_sudoku",
            "miniapp_eagle_sudoku",
            "Daily logic",
            "Unique 4 × 4, 6 × 6, and 9 × 9 puzzles for daily or practice play.",
            false, true, false, "bundled", 25),
        new MiniAppInfo(
            "eagle-crown", "Eagle Crown",
            "Rule every territory with one precise move",
            "Single Person", "Games",
            "miniapps/eagle-crown/", "index.html",
            "miniapps/eagle-crown/cover.webp",
            "miniapp_eagle_crown",
            "miniapp_eagle_crown",
            "Daily strategy",
            "Original territory puzzles in 6 × 6, 7 × 7, and 8 × 8 difficulty levels.",
            false, true, false, "bundled", 26),
        new MiniAppInfo(
            "eagle-mosaic", "Eagle Mosaic",
            "Fit every clue into one complete picture",
            "Single Person", "Games",
            "miniapps/eagle-mosaic/", "index.html",
            "miniapps/eagle-mosaic/cover.webp",
            "miniapp_eagle_mosaic",
            "miniapp_eagle_mosaic",
            "Daily patterns",
            "Original rectangular patch puzzles in 5 × 5, 7 × 7, and 9 × 9 difficulty levels.",
            false, true, false, "bundled", 27),
        new MiniAppInfo(
            "eagle-prince", "Eagle Prince",
            "A fourteen-stage Ramayana-inspired adventure",
            "Single Person", "Games",
            "miniapps/eagle-prince/", "index.html",
            "miniapps/eagle-prince/rama-cover.png",
            "miniapp_eagle_prince",
            "miniapp_eagle_prince",
            "14-stage campaign",
            "Follow Rama's search for Sita, from Jatayu's last stand to Lanka.",
            false, false, false, "on-demand", 28),
        new MiniAppInfo(
            "jatayu-sky-quest", "Sky Quest",
            "Fly with Jatayu through glowing skies",
            "Single Person", "Games",
            "miniapps/jatayu-sky-quest/", "index.html",
            "miniapps/jatayu-sky-quest/assets/cover.jpg",
            "miniapp_jatayu_sky_quest",
            "miniapp_jatayu_sky_quest",
            "A Jatayu story",
            "Fly as Jatayu, gather feathers of light, and answer the sky's riddles. "
                + "An in-app Eagle game, opened like Eagle Prince.",
            false, false, false, "on-demand", 29),
        new MiniAppInfo(
            "eagle-academy", "Eagle Academy",
            "Learn, practise, and prove operational skill",
            "Single Person", "Learning",
            "miniapps/eagle-academy/", "index.html",
            "miniapps/eagle-academy/cover.webp",
            "miniapp_eagle_academy",
            "miniapp_eagle_academy",
            "Training",
            "Short chapters, exams, progress, points, and trophies.",
            false, false, false, "bundled", 30),
        new MiniAppInfo(
            "eagle-languages", "Eagle Languages",
            "Speak with confidence, one real situation at a time",
            "Single Person", "Learning",
            "miniapps/eagle-languages/", "index.html",
            "miniapps/eagle-languages/media/cover.webp",
            "miniapp_eagle_languages",
            "miniapp_eagle_languages",
            "Language practice",
            "Guided speaking trails with tests, points, and trophies.",
            true, false, false, "bundled", 40),
        new MiniAppInfo(
            "eagle-grid", "Eagle Grid",
            "A fast duel of position and nerve",
            "Two Player", "Games",
            "miniapps/eagle-grid/", "index.html",
            "miniapps/eagle-grid/cover.webp",
            "miniapp_eagle_grid",
            "miniapp_eagle_grid",
            "Position",
            "Four AI levels, shared-screen play, or a private room.",
            false, false, true, "bundled", 50),
        new MiniAppInfo(
            "language-duel", "Eagle Language Duel",
            "Keep the meaning. Choose it first.",
            "Two Player", "Games",
            "miniapps/language-duel/", "index.html",
            "miniapps/language-duel/cover.webp",
            "miniapp_language_duel",
            "miniapp_language_duel",
            "Meaning",
            "Intent challenges with Eagle AI, local play, or a friend.",
            true, false, true, "bundled", 60),
        new MiniAppInfo(
            "eagle-hangman", "Eagle Word Quest",
            "Find the word and carry the meaning",
            "Two Player", "Games",
            "miniapps/eagle-hangman/", "index.html",
            "miniapps/eagle-hangman/cover.webp",
            "miniapp_eagle_hangman",
            "miniapp_eagle_hangman",
            "Words",
            "Seeded words with Eagle AI, local play, or a private room.",
            false, false, true, "bundled", 70),
        new MiniAppInfo(
            "eagle-grand-prix", "Eagle Grand Prix",
            "Race the horizon with up to eight drivers",
            "Group Games", "Games",
            "miniapps/eagle-grand-prix/", "index.html",
            "miniapps/eagle-grand-prix/cover.webp",
            "miniapp_eagle_grand_prix",
            "miniapp_eagle_grand_prix",
            "3D racing",
            "Three circuits, intelligent rivals, time trial, and private peer-to-peer races.",
            false, false, true, "bundled", 80)
        ));

    /**
     * volatile, so a list assigned on one thread is seen by later lookups on other threads; the
     * contents of that list are not guarded.
     */
    public static volatile List visibleApps = catalog;

    /**
     * Returns the first entry whose id equals the argument exactly, with case counting. A null id
     * returns null without scanning.
     */
    public static MiniAppInfo findById(String id) {
        if (id == null) { return null; }
        // The reference is read once into a local, so a replacement during the scan cannot mix two
        // lists.
        List entries = visibleApps;
        for (int i = 0, n = entries.size(); i < n; i++) {
            MiniAppInfo app = (MiniAppInfo) entries.get(i);
            if (app.id.equals(id)) { return app; }
        }
        return null;
    }

    /**
     * Both fields must match exactly, with case counting, and a null argument matches nothing.
     */
    public static List findByAudienceAndGenre(
        String audience, String genre) {
        ArrayList result = new ArrayList();
        List entries = visibleApps;
        for (int i = 0, n = entries.size(); i < n; i++) {
            MiniAppInfo app = (MiniAppInfo) entries.get(i);
            if (app.category.equals(audience)
                && app.subcategory.equals(genre)) {
                result.add(app);
            }
        }
        // Builds a new unmodifiable list on each call, empty when nothing matches, so a later
        // change to visibleApps does not alter a list already returned.
        return Collections.unmodifiableList(result);
    }

}
