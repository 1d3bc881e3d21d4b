/*
 * Builds one read-only lookup table from English interface text to Gujarati text and exposes it
 * through the static field strings. The table is filled once, during class initialization, by a
 * double-brace HashMap whose instance initializer runs direct put calls interleaved with JsonUtils
 * helper calls that receive the same map while it is still being filled. Because HashMap.put
 * replaces an existing value, order matters: for any key written twice, whichever write runs last
 * decides the stored text. After the initializer finishes, the map is wrapped by
 * Collections.unmodifiableMap, so callers can read with get, but put, remove or clear through
 * strings throws UnsupportedOperationException.
 */
package com.dw.communication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Gujarati interface strings, keyed by their English source text.
public abstract class GujaratiStrings {
    /**
     * The anonymous subclass's instance initializer runs inside its constructor, after HashMap's
     * no-argument constructor, so this inside the block is an empty HashMap with default capacity
     * 16 that grows and rehashes as entries arrive. Only when the whole block returns does
     * unmodifiableMap wrap it and the static final field get assigned, as part of class
     * initialization. If any put or helper call throws, initialization fails with
     * ExceptionInInitializerError, and every later use of the class fails as well. Iteration
     * follows HashMap bucket order, not the order of the puts below, so code that walks the
     * entries cannot rely on source order.
     */
    public static final Map<String, String> strings = Collections.unmodifiableMap(new HashMap<String, String>() {{
        // Keys are matched with String.equals, so a lookup must pass the English text exactly,
        // including case, spaces and punctuation. For example, strings.get("Chats") returns ચેટ્સ,
        // while strings.get("chats") or strings.get("Chats ") returns null because no such key
        // exists. Renaming an English key here without also changing the caller's text turns that
        // caller's lookup into null without any error.
        put("Chats", "ચેટ્સ");
        put("Live", "જીવંત");
        put("Translator", "અનુવાદક");
        put("DW Translator", "DW અનુવાદક");
        put("Eagle Translator", "ઈગલ અનુવાદક");
        put("Calls", "કૉલ્સ");
        put("Me", "હું");
        put("Setup", "સેટઅપ");
        put("Guide", "માર્ગદર્શન");
        put("Communication beyond boundaries", "સીમાઓની બહાર સંચાર");
        put("Sign in", "સાઇન ઇન");
        put("Create account", "ખાતું બનાવો");
        put("Email", "ઈમેલ");
        put("Password", "પાસવર્ડ");
        put("Name", "નામ");
        put("Display name", "ડિસ્પ્લે નામ");
        put("Unique nickname", "અનન્ય ઉપનામ");
        put("Phone number", "ફોન નંબર");
        put("Reset password", "પાસવર્ડ રીસેટ કરો");
        put("Verify email", "ઇમેઇલ ચકાસો");
        put("Continue", "આગળ વધો");
        put("Back", "પાછળ");
        put("Done", "થઈ ગયું");
        put("Close", "બંધ કરો");
        put("Cancel", "રદ કરો");
        put("Save", "સાચવો");
        put("Later", "બાદમાં");
        put("Allow", "પરવાનગી આપે છે");
        put("Ready", "તૈયાર છે");
        put("Open", "ખોલો");
        put("Send", "મોકલો");
        put("Message", "સંદેશ");
        put("Search people, groups, or translated text", "લોકો, જૂથો અથવા અનુવાદિત ટેક્સ્ટ શોધો");
        // The @nickname in the key appears as "@ ઉપનામ" in the value, with a space after the at
        // sign. The value is plain display text, and nothing in the map parses or checks the @
        // form. The entry that follows uses the same pattern.
        put("Search email or @nickname", "ઇમેઇલ અથવા @ ઉપનામ શોધો");
        put("Email or @nickname", "ઇમેઇલ અથવા @ ઉપનામ");
        put("Find people", "લોકોને શોધો");
        put("Type a name, email, or nickname", "નામ, ઇમેઇલ અથવા ઉપનામ લખો");
        // The three trailing periods are part of the key. A caller that passes the single ellipsis
        // character instead of three dots gets null. The value also keeps three periods.
        put("Searching...", "શોધી રહ્યાં છીએ...");
        put("No matching people", "કોઈ મેળ ખાતા લોકો નથી");
        put("No matching chats", "કોઈ મેળ ખાતી ચેટ્સ નથી");
        put("No chats yet", "હજી સુધી કોઈ ચેટ્સ નથી");
        put("Start a chat", "ચેટ શરૂ કરો");
        put("Start a conversation", "વાતચીત શરૂ કરો");
        put("New chat", "નવી ચેટ");
        put("New group", "નવું જૂથ");
        put("Group", "સમૂહ");
        put("Direct message", "સીધો સંદેશ");
        put("Personal status", "વ્યક્તિગત સ્થિતિ");
        put("Video call", "વિડિયો કૉલ");
        put("Voice call", "વૉઇસ કૉલ");
        put("Conversation options", "વાતચીત વિકલ્પો");
        put("Back to chats", "ચેટ્સ પર પાછા");
        put("Translate draft inline", "ડ્રાફ્ટનો ઇનલાઇન અનુવાદ કરો");
        put("Translating...", "અનુવાદ કરી રહ્યાં છીએ...");
        put("Translating", "અનુવાદ");
        // Translating and Translation map to the same Gujarati text, so the table is not
        // one-to-one. A reverse lookup from the Gujarati string back to English cannot tell which
        // of the two keys produced it.
        put("Translation", "અનુવાદ");
        put("Listen and translate as people speak", "લોકો બોલે તેમ સાંભળો અને અનુવાદ કરો");
        put("Listening", "શ્રવણ");
        put("Start listening", "સાંભળવાનું શરૂ કરો");
        put("Stop listening", "સાંભળવાનું બંધ કરો");
        put("Account and preferences", "એકાઉન્ટ અને પસંદગીઓ");
        put("Add photo", "ફોટો ઉમેરો");
        put("Change photo", "ફોટો બદલો");
        put("Inline translation", "ઇનલાઇન અનુવાદ");
        put("Show messages in your language", "તમારી ભાષામાં સંદેશાઓ બતાવો");
        put("Reading language", "વાંચવાની ભાષા");
        put("Translate on this phone", "આ ફોન પર અનુવાદ કરો");
        put("Downloads automatically when needed", "જ્યારે જરૂર પડે ત્યારે આપમેળે ડાઉનલોડ થાય છે");
        put("Prepare translation", "અનુવાદ તૈયાર કરો");
        put("Downloaded translation", "ડાઉનલોડ કરેલ અનુવાદ");
        put("Automatic updates", "સ્વચાલિત અપડેટ્સ");
        put("Check for updates", "અપડેટ્સ માટે તપાસો");
        put("App updates", "એપ્લિકેશન અપડેટ્સ");
        // Platform and service names such as Google Play stay in Latin script inside the value.
        // Both texts are plain literals, so changing such a name needs an edit to the key, to keep
        // the caller's lookup matching, and to the value, to change what is shown.
        put("Managed by Google Play", "Google Play દ્વારા સંચાલિત");
        put("Language and setup", "ભાષા અને સેટઅપ");
        put("Messenger guide", "મેસેન્જર માર્ગદર્શિકા");
        put("Admin controls", "એડમિન નિયંત્રણો");
        put("Sign out", "સાઇન આઉટ કરો");
        put("Create your nickname", "તમારું ઉપનામ બનાવો");
        put("People can find you by email or this nickname.", "લોકો તમને ઇમેઇલ અથવા આ ઉપનામ દ્વારા શોધી શકે છે.");
        // A trailing full stop makes a key distinct. "Nickname saved." with its period is a
        // different key from the same words without one, so a status message that ends in a period
        // must include it in the lookup text.
        put("Nickname saved.", "ઉપનામ સાચવ્યું.");
        // Upper-case keys such as SETUP and GUIDE are separate entries from the title-case Setup
        // and Guide earlier in the table, because hashing is case-sensitive. Each spelling a
        // caller may pass needs its own put. Here SETUP and Setup happen to share one value, while
        // GUIDE and Guide map to different Gujarati words.
        put("SETUP", "સેટઅપ");
        put("GUIDE", "માર્ગદર્શિકા");
        put("Start messaging", "મેસેજિંગ શરૂ કરો");
        put("Messages without language walls", "ભાષાની દિવાલો વિનાના સંદેશા");
        put("Private conversations, groups, calls, files and updates in one calm workspace.", "એક શાંત કાર્યસ્થળમાં ખાનગી વાર્તાલાપ, જૂથો, કૉલ્સ, ફાઇલો અને અપડેટ્સ.");
        put("INLINE TRANSLATION", "ઇનલાઇન અનુવાદ");
        put("Read the message and its meaning together", "સંદેશ અને તેનો અર્થ એકસાથે વાંચો");
        put("The original always stays visible. Translation follows your chosen language across every chat.", "મૂળ હંમેશા દૃશ્યમાન રહે છે. અનુવાદ દરેક ચેટમાં તમારી પસંદ કરેલી ભાષાને અનુસરે છે.");
        put("MORE THAN CHAT", "ચેટ કરતાં વધુ");
        put("Work can stay inside the conversation", "કામ વાતચીતની અંદર રહી શકે છે");
        put("Share locations and media, create polls, send reusable forms, and start voice or video calls.", "સ્થાનો અને મીડિયા શેર કરો, મતદાન બનાવો, ફરીથી વાપરી શકાય તેવા ફોર્મ મોકલો અને વૉઇસ અથવા વિડિયો કૉલ્સ શરૂ કરો.");
        put("YOUR INTERFACE", "તમારું ઈન્ટરફેસ");
        put("Choose the language you want to see", "તમે જોવા માંગો છો તે ભાષા પસંદ કરો");
        // Sentences that refer to the Me screen embed its name as literal text in both key and
        // value. Changing that screen's English label elsewhere does not update these sentences,
        // and the Gujarati rendering of Me here stands on its own.
        put("The full interface changes to your selection. You can change it later in Me.", "સંપૂર્ણ ઈન્ટરફેસ તમારી પસંદગીમાં બદલાય છે. તમે તેને પછીથી મીમાં બદલી શકો છો.");
        put("READING LANGUAGE", "વાંચન ભાષા");
        put("Translate every chat to", "દરેક ચેટનો અનુવાદ કરો");
        put("Translate messages inline", "સંદેશાઓનો ઇનલાઇન અનુવાદ કરો");
        put("Show your language directly below the original", "તમારી ભાષાને મૂળની નીચે સીધી બતાવો");
        put("TRANSLATION", "અનુવાદ");
        put("Phone translation", "ફોન અનુવાદ");
        put("DW prepares the languages you choose and keeps message text on your phone.", "DW તમે પસંદ કરેલી ભાષાઓ તૈયાર કરે છે અને તમારા ફોન પર મેસેજ ટેક્સ્ટ રાખે છે.");
        put("Meaning checks", "અર્થ તપાસો");
        put("No confident guess", "કોઈ વિશ્વાસુ અનુમાન નથી");
        put("STAY REACHABLE", "સુલભ રહો");
        put("Allow messages and calls to alert you", "તમને ચેતવણી આપવા માટે સંદેશાઓ અને કૉલ્સને મંજૂરી આપો");
        put("Notifications", "સૂચનાઓ");
        put("Reliable background alerts", "વિશ્વસનીય પૃષ્ઠભૂમિ ચેતવણીઓ");
        put("CALLS AND SHARING", "કૉલ્સ અને શેરિંગ");
        put("Choose what DW may use", "DW શું ઉપયોગ કરી શકે તે પસંદ કરો");
        put("Camera and microphone", "કેમેરા અને માઇક્રોફોન");
        put("Full-screen incoming calls", "પૂર્ણ-સ્ક્રીન ઇનકમિંગ કૉલ્સ");
        put("Important messages on top", "ટોચ પર મહત્વપૂર્ણ સંદેશાઓ");
        put("Contacts and location", "સંપર્કો અને સ્થાન");
        // The middle dot in this key is a single Unicode character with a space on each side. A
        // caller that builds the label from pieces must produce exactly that character and
        // spacing, or the lookup returns null.
        put("QUICK GUIDE · CHAT", "ઝડપી માર્ગદર્શિકા · ચેટ");
        put("Everything starts from a conversation", "બધું વાતચીતથી શરૂ થાય છે");
        put("QUICK GUIDE · TRANSLATE", "ઝડપી માર્ગદર્શિકા · અનુવાદ");
        put("Translation stays inline", "અનુવાદ ઇનલાઇન રહે છે");
        put("QUICK GUIDE · POLLS AND FORMS", "ઝડપી માર્ગદર્શિકા · મતદાન અને ફોર્મ");
        put("Ask, collect and reuse", "પૂછો, એકત્રિત કરો અને ફરીથી ઉપયોગ કરો");
        put("Chats and groups", "ચેટ્સ અને જૂથો");
        put("Voice and video", "અવાજ અને વિડિયો");
        put("Polls and forms", "મતદાન અને ફોર્મ");
        put("Poll", "મતદાન");
        put("Form or quiz", "ફોર્મ અથવા ક્વિઝ");
        put("Original always visible", "મૂળ હંમેશા દૃશ્યમાન");
        put("Change the default later", "પછીથી ડિફોલ્ટ બદલો");
        put("Preparing offline translation", "ઑફલાઇન અનુવાદ તૈયાર કરી રહ્યાં છીએ");
        put("Lightweight translation stays active", "હલકો અનુવાદ સક્રિય રહે છે");
        put("Forwarded", "ફોરવર્ડ");
        put("Members", "સભ્યો");
        put("New form", "નવું સ્વરૂપ");
        put("Form or scored quiz", "ફોર્મ અથવા સ્કોર કરેલ ક્વિઝ");
        put("Results", "પરિણામો");
        put("Ready to record", "રેકોર્ડ કરવા માટે તૈયાર છે");
        put("Speaker", "વક્તા");
        put("Subtitles", "સબટાઈટલ");
        put("Speech will appear here", "ભાષણ અહીં દેખાશે");
        put("Type instead", "તેના બદલે ટાઈપ કરો");
        put("My status", "મારી સ્થિતિ");
        put("Tap to share a short update", "ટૂંકી અપડેટ શેર કરવા માટે ટૅપ કરો");
        put("Recent updates", "તાજેતરના અપડેટ્સ");
        // The 24 stays as ASCII digits in the value and is not converted to Gujarati numerals. The
        // duration is fixed text in both strings, so showing a different duration needs a new key
        // rather than a formatted one.
        put("Visible for 24 hours", "24 કલાક માટે દૃશ્યમાન");
        put("Data service", "ડેટા સેવા");
        put("Account access", "એકાઉન્ટ એક્સેસ");
        put("Passwords private · recovery by email", "પાસવર્ડ ખાનગી · ઇમેઇલ દ્વારા પુનઃપ્રાપ્તિ");
        put("Share nearby", "નજીકમાં શેર કરો");
        put("Available on this Wi-Fi only", "આ Wi-Fi પર જ ઉપલબ્ધ છે");
        put("This name follows your interface language.", "આ નામ તમારી ઇન્ટરફેસ ભાષાને અનુસરે છે.");
        put("Web model cannot run on Android", "વેબ મોડેલ એન્ડ્રોઇડ પર ચાલી શકતું નથી");
        put("Compatible Android model is not available yet", "સુસંગત Android મોડલ હજી ઉપલબ્ધ નથી");
        put("Details", "વિગતો");
        put("Official details", "સત્તાવાર વિગતો");
        put("Keep", "રાખો");
        // A long paragraph key works the same way as a short label: the whole paragraph, including
        // every full stop and the product name, is the hash key. A one-character edit to the
        // English paragraph in the calling code leaves this translation unreachable.
        put("The current official TranslateGemma package is made for web browsers, not Android. DW will keep using the working phone translator automatically. A compatible local model will appear here only after it passes a real device test.", "વર્તમાન સત્તાવાર TranslateGemma પેકેજ વેબ બ્રાઉઝર્સ માટે બનાવવામાં આવ્યું છે, Android માટે નહીં. DW આપમેળે કાર્યરત ફોન અનુવાદકનો ઉપયોગ કરવાનું ચાલુ રાખશે. એક સુસંગત સ્થાનિક મૉડલ વાસ્તવિક ઉપકરણ પરીક્ષણ પાસ કર્યા પછી જ અહીં દેખાશે.");
        // The 3.9 GB figure is written literally in both texts. The Gujarati stays accurate only
        // while the English key carries the same figure, because the map does no number formatting
        // or substitution.
        put("A previous build imported the 3.9 GB web model. Android cannot run it, so DW does not use it. Remove it to recover storage; working translation continues automatically.", "અગાઉના બિલ્ડે 3.9 GB વેબ મોડલ આયાત કર્યું હતું. એન્ડ્રોઇડ તેને ચલાવી શકતું નથી, તેથી DW તેનો ઉપયોગ કરતું નથી. સંગ્રહ પુનઃપ્રાપ્ત કરવા માટે તેને દૂર કરો; વર્કિંગ ટ્રાન્સલેશન આપમેળે ચાલુ રહે છે.");
        put("Tutorial", "ટ્યુટોરીયલ");
        put("Communicator guide", "કોમ્યુનિકેટર માર્ગદર્શિકા");
        put("Localized communicator name", "સ્થાનિક સંચારકર્તાનું નામ");
        put("Choose the languages you want to use", "તમે ઉપયોગ કરવા માંગો છો તે ભાષાઓ પસંદ કરો");
        put("Set the interface first, then choose the language used for inline translation.", "પહેલા ઇન્ટરફેસ સેટ કરો, પછી ઇનલાઇન અનુવાદ માટે વપરાયેલી ભાષા પસંદ કરો.");
        put("Recommended models", "ભલામણ કરેલ મોડેલો");
        put("Translation models", "અનુવાદ મોડલ");
        put("Prepare selected language", "પસંદ કરેલી ભાષા તૈયાર કરો");
        put("Preparing selected language", "પસંદ કરેલી ભાષાની તૈયારી");
        put("Downloads resume after interruption", "વિક્ષેપ પછી ડાઉનલોડ ફરી શરૂ થાય છે");
        put("Prepare", "તૈયાર કરો");
        put("Choose a voice for translated speech", "અનુવાદિત ભાષણ માટે અવાજ પસંદ કરો");
        put("Only voices that can speak your selected reading language are shown here. More voices remain available in Me.", "ફક્ત તમારી પસંદ કરેલી વાંચન ભાષા બોલી શકે તેવા અવાજો અહીં બતાવવામાં આવ્યા છે. વધુ અવાજો મારામાં ઉપલબ્ધ રહે છે.");
        put("No local neural voice for this language yet", "આ ભાષા માટે હજુ સુધી કોઈ સ્થાનિક ન્યુરલ અવાજ નથી");
        put("Android speech remains available when the phone provides this language.", "જ્યારે ફોન આ ભાષા પ્રદાન કરે છે ત્યારે Android ભાષણ ઉપલબ્ધ રહે છે.");
        put("CALLS AND ALERTS", "કૉલ્સ અને ચેતવણીઓ");
        put("Allow only the features you use", "તમે ઉપયોગ કરો છો તે જ સુવિધાઓને મંજૂરી આપો");
        put("QUICK GUIDE", "ઝડપી માર્ગદર્શિકા");
        put("Start with one conversation", "એક વાતચીતથી પ્રારંભ કરો");
        put("Search", "શોધો");
        put("Communicator", "કોમ્યુનિકેટર");
        put("Translation and voice are ready", "અનુવાદ અને અવાજ તૈયાર છે");
        put("Translation is ready. Voice download continues.", "અનુવાદ તૈયાર છે. વૉઇસ ડાઉનલોડ ચાલુ રહે છે.");
        put("Translation is ready. Voice can be added on the next screen.", "અનુવાદ તૈયાર છે. આગલી સ્ક્રીન પર અવાજ ઉમેરી શકાય છે.");
        put("Testing the automatic translation flow...", "સ્વચાલિત અનુવાદ પ્રવાહનું પરીક્ષણ કરી રહ્યું છે...");
        put("No healthy translation engine returned usable text.", "કોઈ સ્વસ્થ અનુવાદ એન્જિને ઉપયોગી લખાણ પાછું આપ્યું નથી.");
        put("Checking the selected voice...", "પસંદ કરેલ અવાજ તપાસી રહ્યું છે...");
        put("Voice passed.", "અવાજ પસાર થયો.");
        put("No voice is ready for this language.", "આ ભાષા માટે કોઈ અવાજ તૈયાર નથી.");
        put("Recommended for", "માટે ભલામણ કરેલ");
        put("Begin", "શરૂ કરો");
        put("Skip for now", "હમણાં માટે અવગણો");
        put("Skip tutorial", "ટ્યુટોરીયલ છોડો");
        put("Communication, understood", "વાતચીત, સમજાયું");
        put("Messages, live speech and calls in the language each person chooses.", "દરેક વ્યક્તિ પસંદ કરે છે તે ભાષામાં સંદેશા, જીવંત ભાષણ અને કૉલ્સ.");
        put("Messages keep their original meaning", "સંદેશાઓ તેમનો મૂળ અર્થ રાખે છે");
        put("Live speech becomes readable subtitles", "જીવંત ભાષણ વાંચી શકાય તેવું સબટાઈટલ બને છે");
        put("Calls and teamwork stay in one place", "કૉલ્સ અને ટીમ વર્ક એક જ જગ્યાએ રહે છે");
        put("Choose how DW speaks to you", "DW તમારી સાથે કેવી રીતે વાત કરે છે તે પસંદ કરો");
        put("The first wheel changes the app. The second sets the language shown below every message.", "પ્રથમ વ્હીલ એપને બદલે છે. બીજું દરેક સંદેશની નીચે દર્શાવેલ ભાષા સેટ કરે છે.");
        put("TRANSLATE MESSAGES TO", "સંદેશાઓનો અનુવાદ કરો");
        put("PREPARE FOR OFFLINE USE", "ઑફલાઇન ઉપયોગ માટે તૈયાર કરો");
        put("Translation and spoken output", "અનુવાદ અને બોલાયેલ આઉટપુટ");
        put("Choose Wi-Fi or mobile data. Interrupted downloads resume automatically.", "Wi-Fi અથવા મોબાઇલ ડેટા પસંદ કરો. વિક્ષેપિત ડાઉનલોડ્સ આપમેળે ફરી શરૂ થાય છે.");
        put("Downloads continue safely after interruption. Manage them later in Me.", "વિક્ષેપ પછી ડાઉનલોડ સુરક્ષિત રીતે ચાલુ રહે છે. તેમને પછીથી મારામાં મેનેજ કરો.");
        put("ONE-MINUTE WALKTHROUGH", "એક-મિનિટ વૉકથ્રૂ");
        put("See one complete conversation", "એક સંપૂર્ણ વાતચીત જુઓ");
        put("Five short scenes move from a message to translation, a call, private voice and team tools.", "પાંચ ટૂંકા દ્રશ્યો સંદેશમાંથી અનુવાદ, કૉલ, ખાનગી અવાજ અને ટીમ ટૂલ્સ તરફ જાય છે.");
        put("First-time setup", "પ્રથમ વખત સેટઅપ");
        put("One-minute walkthrough", "એક-મિનિટ વૉકથ્રુ");
        put("Languages, offline tools, notifications and calls", "ભાષાઓ, ઑફલાઇન સાધનો, સૂચનાઓ અને કૉલ્સ");
        put("Messages, translation, calls, voice, polls and forms", "સંદેશાઓ, અનુવાદ, કૉલ્સ, વૉઇસ, મતદાન અને ફોર્મ્સ");
        put("Finish setup later?", "સેટઅપ પછીથી પૂર્ણ કરીએ?");
        put("Open Me, then First-time setup to choose languages, models, voices, notifications and call access.", "ઓપન મી, પછી ભાષાઓ, મૉડલ, વૉઇસ, નોટિફિકેશન અને કૉલ એક્સેસ પસંદ કરવા માટે ફર્સ્ટ-ટાઇમ સેટઅપ.");
        put("Continue setup", "સેટઅપ ચાલુ રાખો");
        put("DW follows silent mode and asks for each permission only for its stated purpose.", "DW સાયલન્ટ મોડને અનુસરે છે અને દરેક પરવાનગી તેના જણાવેલ હેતુ માટે જ માંગે છે.");
        put("A translated conversation", "એક અનુવાદિત વાર્તાલાપ");
        put("Search by name, email or @nickname, then keep the original and translation together.", "નામ, ઈમેલ અથવા @ ઉપનામ દ્વારા શોધો, પછી મૂળ અને અનુવાદને સાથે રાખો.");
        put("Two people, two languages", "બે લોકો, બે ભાષાઓ");
        put("The translator listens continuously and remembers the speaker and subtitle languages.", "અનુવાદક સતત સાંભળે છે અને સ્પીકર અને સબટાઈટલ ભાષાઓ યાદ રાખે છે.");
        put("Calls with live subtitles", "લાઇવ સબટાઈટલ સાથે કૉલ્સ");
        put("Choose the speaker language before or during a call. The other person receives the mirrored language pair.", "કૉલ પહેલાં અથવા કૉલ દરમિયાન સ્પીકર ભાષા પસંદ કરો. બીજી વ્યક્તિ પ્રતિબિંબિત ભાષાની જોડી મેળવે છે.");
        put("Private AI on your phone", "તમારા ફોન પર ખાનગી AI");
        put("Downloaded translation and neural voices run locally. My voice is used only when its cloned engine is verified.", "ડાઉનલોડ કરેલ અનુવાદ અને ન્યુરલ વૉઇસ સ્થાનિક રીતે ચાલે છે. મારા અવાજનો ઉપયોગ ત્યારે જ થાય છે જ્યારે તેનું ક્લોન કરેલ એન્જીન વેરીફાઈ થાય.");
        put("Polls, forms and settings", "મતદાન, ફોર્મ અને સેટિંગ્સ");
        // The + sign in both key and value is literal text inside the string, not concatenation.
        // It has to match the character the caller passes.
        put("Open + in a chat for files, location, polls, forms and quizzes. Results remain reusable.", "ફાઇલો, સ્થાન, મતદાન, ફોર્મ્સ અને ક્વિઝ માટે ચેટમાં + ખોલો. પરિણામો ફરીથી વાપરી શકાય તેવું રહે છે.");
        put("Replay or finish setup later", "ફરીથી ચલાવો અથવા પછીથી સેટઅપ પૂર્ણ કરો");
        put("Open Me, then One-minute walkthrough or First-time setup.", "ઓપન મી, પછી વન-મિનિટ વૉકથ્રુ અથવા ફર્સ્ટ-ટાઇમ સેટઅપ.");
        put("Translation model", "અનુવાદ મોડલ");
        put("Ready on this phone", "આ ફોન પર તૈયાર");
        put("Neural voice", "ન્યુરલ અવાજ");
        put("My voice", "મારો અવાજ");
        put("Choose separately for English or Chinese", "અંગ્રેજી અથવા ચાઇનીઝ માટે અલગથી પસંદ કરો");
        put("Scored form", "સ્કોર કરેલ ફોર્મ");
        put("Save as PDF or HTML", "PDF અથવા HTML તરીકે સાચવો");
        put("Send message", "સંદેશ મોકલો");
        put("Send options and attachments", "વિકલ્પો અને જોડાણો મોકલો");
        put("Open send options", "મોકલવાના વિકલ્પો ખોલો");
        put("Close send options", "મોકલવાના વિકલ્પો બંધ કરો");
        put("Swap languages", "ભાષાઓ સ્વેપ કરો");
        put("Spoken translation off", "બોલાયેલ અનુવાદ બંધ");
        put("Start a new call", "નવો કૉલ શરૂ કરો");
        put("Refresh calls", "કૉલ રિફ્રેશ કરો");
        put("Refresh status", "સ્થિતિ તાજું કરો");
        put("Status options", "સ્થિતિ વિકલ્પો");
        put("My contact QR", "મારો સંપર્ક QR");
        put("Scan contact QR", "સંપર્ક QR સ્કેન કરો");
        put("Saved messages", "સાચવેલા સંદેશાઓ");
        put("Localized messenger name", "સ્થાનિક મેસેન્જર નામ");
        put("Country calling code", "દેશ કૉલિંગ કોડ");
        put("Phone number without country code", "દેશના કોડ વિનાનો ફોન નંબર");
        put("Add", "ઉમેરો");
        put("Create", "બનાવો");
        put("Update", "અપડેટ કરો");
        put("Remove", "દૂર કરો");
        put("Leave", "છોડો");
        put("Invite", "આમંત્રણ આપો");
        put("Delete", "કાઢી નાખો");
        put("Automatic", "સ્વયંસંચાલિત");
        put("Forward", "આગળ");
        put("Share", "શેર કરો");
        put("Stop", "રોકો");
        put("Export", "નિકાસ કરો");
        put("Approve", "મંજૂર");
        put("Disable", "અક્ષમ કરો");
        put("Sync", "સમન્વય");
        put("Cloud", "વાદળ");
        put("Nearby", "નજીકમાં");
        put("Import", "આયાત કરો");
        put("Use for all chats", "બધી ચેટ માટે ઉપયોગ કરો");
        put("Open settings", "સેટિંગ્સ ખોલો");
        put("Choose photo", "ફોટો પસંદ કરો");
        put("Not now", "અત્યારે નહિ");
        put("Start recording", "રેકોર્ડિંગ શરૂ કરો");
        put("Send voice note", "વૉઇસ નોટ મોકલો");
        put("Translate", "અનુવાદ કરો");
        put("Voice", "અવાજ");
        put("Video", "વિડિયો");
        put("Retry", "ફરી પ્રયાસ કરો");
        put("Copy", "નકલ કરો");
        put("Edit", "સંપાદિત કરો");
        // This button-label key has no question mark. It is a different entry from the
        // confirmation-title key further down that ends in one, so each call site must use the
        // exact form it displays.
        put("Delete for everyone", "દરેક માટે કાઢી નાખો");
        put("Automatic translation", "સ્વચાલિત અનુવાદ");
        put("Show translations inline", "અનુવાદો ઇનલાઇન બતાવો");
        put("Translate messages on this phone", "આ ફોન પર સંદેશાઓનો અનુવાદ કરો");
        put("Calls and message alerts", "કૉલ્સ અને સંદેશ ચેતવણીઓ");
        put("Rings unless your phone is silent", "જ્યાં સુધી તમારો ફોન શાંત ન હોય ત્યાં સુધી રિંગ વાગે છે");
        put("Calls and alerts", "કૉલ્સ અને ચેતવણીઓ");
        put("Open over the lock screen", "લોક સ્ક્રીન પર ખોલો");
        put("Show flagged messages above other apps", "અન્ય એપ ઉપર ફ્લેગ કરેલા સંદેશાઓ બતાવો");
        put("App permissions", "એપ્લિકેશન પરવાનગીઓ");
        put("Microphone, camera, contacts, and alerts", "માઇક્રોફોન, કેમેરા, સંપર્કો અને ચેતવણીઓ");
        put("Location sharing", "સ્થાન શેરિંગ");
        put("Send only when you choose", "તમે પસંદ કરો ત્યારે જ મોકલો");
        put("Privacy", "ગોપનીયતા");
        put("Android confirms each installation", "Android દરેક ઇન્સ્ટોલેશનની પુષ્ટિ કરે છે");
        put("Interface, translation, and permissions", "ઇન્ટરફેસ, અનુવાદ અને પરવાનગીઓ");
        put("Replay the short tutorial", "ટૂંકું ટ્યુટોરીયલ ફરી ચલાવો");
        put("Users, data service, and diagnostics", "વપરાશકર્તાઓ, ડેટા સેવા અને ડાયગ્નોસ્ટિક્સ");
        put("App", "એપ્લિકેશન");
        put("Storage and high-accuracy options", "સંગ્રહ અને ઉચ્ચ ચોકસાઈ વિકલ્પો");
        put("Keep message and call alerts active", "સંદેશ અને કૉલ ચેતવણીઓ સક્રિય રાખો");
        put("Allow incoming calls to open full screen", "ઇનકમિંગ કૉલ્સને પૂર્ણ સ્ક્રીન ખોલવાની મંજૂરી આપો");
        put("Show important messages above other apps", "અન્ય એપ ઉપર મહત્વપૂર્ણ સંદેશાઓ દર્શાવો");
        put("Allow location sharing", "સ્થાન શેર કરવાની મંજૂરી આપો");
        put("Download verified app updates automatically", "ચકાસાયેલ એપ્લિકેશન અપડેટ્સ આપમેળે ડાઉનલોડ કરો");
        put("Translation storage", "અનુવાદ સંગ્રહ");
        put("Default message language", "ડિફૉલ્ટ સંદેશ ભાષા");
        put("Translate all chats to", "બધી ચેટ્સનો આમાં અનુવાદ કરો");
        put("Phone translation is being prepared.", "ફોન અનુવાદ તૈયાર કરવામાં આવી રહ્યો છે.");
        put("Phone translation off.", "ફોન અનુવાદ બંધ.");
        put("Inline translation off.", "ઇનલાઇન અનુવાદ બંધ.");
        put("Translation is being prepared in the background.", "પૃષ્ઠભૂમિમાં અનુવાદ તૈયાર કરવામાં આવી રહ્યો છે.");
        // On and off messages are separate whole-sentence keys, not one key with a state appended,
        // so each state carries its own full translation. In this pair the on and off values use
        // different Gujarati words for automatic, which is allowed because nothing ties the two
        // entries together.
        put("Automatic updates on.", "ઑટોમેટિક અપડેટ ચાલુ.");
        put("Automatic updates off.", "સ્વચાલિત અપડેટ્સ બંધ.");
        put("Reliable alerts on.", "વિશ્વસનીય ચેતવણીઓ ચાલુ છે.");
        put("Reliable alerts off.", "વિશ્વસનીય ચેતવણીઓ બંધ.");
        put("Important messages can appear above other apps.", "મહત્વપૂર્ણ સંદેશાઓ અન્ય એપ્લિકેશનો ઉપર દેખાઈ શકે છે.");
        put("Current version", "વર્તમાન સંસ્કરણ");
        put("Storage", "સંગ્રહ");
        put("This is the default for incoming and outgoing inline translations. A message can still be translated to another language when needed.", "ઇનકમિંગ અને આઉટગોઇંગ ઇનલાઇન અનુવાદો માટે આ ડિફોલ્ટ છે. જ્યારે જરૂર પડે ત્યારે સંદેશ હજુ પણ બીજી ભાષામાં અનુવાદિત કરી શકાય છે.");
        put("Names, numbers, negation and urgent wording keep the original beside the translation.", "નામો, સંખ્યાઓ, નકાર અને તાત્કાલિક શબ્દો અનુવાદની બાજુમાં મૂળ રાખે છે.");
        put("If every allowed option fails the meaning checks, DW leaves the original untranslated.", "જો દરેક માન્ય વિકલ્પ અર્થ તપાસમાં નિષ્ફળ જાય, તો DW મૂળને અનઅનુવાદિત છોડી દે છે.");
        put("DW keeps a lightweight connection for delivery. Calls use your system ringtone and remain quiet when the phone is silent.", "DW ડિલિવરી માટે હળવા વજનનું કનેક્શન રાખે છે. કૉલ્સ તમારી સિસ્ટમ રિંગટોનનો ઉપયોગ કરે છે અને જ્યારે ફોન શાંત હોય ત્યારે શાંત રહે છે.");
        put("Messages, delivery updates and incoming calls", "સંદેશાઓ, ડિલિવરી અપડેટ્સ અને ઇનકમિંગ કોલ્સ");
        put("Keep a small heartbeat for new messages and calls", "નવા સંદેશાઓ અને કૉલ્સ માટે હૃદયના ધબકારા નાના રાખો");
        put("Each permission has a direct purpose. Silent mode and Do Not Disturb are never bypassed.", "દરેક પરવાનગીનો સીધો હેતુ હોય છે. સાયલન્ટ મોડ અને ડુ નોટ ડિસ્ટર્બ ક્યારેય બાયપાસ થતા નથી.");
        put("Voice calls, video calls and local call recording", "વૉઇસ કૉલ્સ, વીડિયો કૉલ્સ અને સ્થાનિક કૉલ રેકોર્ડિંગ");
        put("Show over the lock screen like a phone call", "ફોન કૉલની જેમ લૉક સ્ક્રીન પર બતાવો");
        put("Show only messages that a sender marks important", "ફક્ત તે જ સંદેશાઓ બતાવો કે જેને પ્રેષક મહત્વપૂર્ણ ચિહ્નિત કરે છે");
        put("Find people and send your location only when you choose", "જ્યારે તમે પસંદ કરો ત્યારે જ લોકોને શોધો અને તમારું સ્થાન મોકલો");
        put("Tap the compose icon for a person or group. The + icon beside the message field opens files, camera, location, polls and forms.", "વ્યક્તિ અથવા જૂથ માટે કંપોઝ આઇકનને ટેપ કરો. મેસેજ ફીલ્ડની બાજુમાં આવેલ + આઇકોન ફાઇલો, કેમેરા, સ્થાન, મતદાન અને ફોર્મ ખોલે છે.");
        put("Your default applies to every chat. Tap the language icon in the message line to preview a translation before sending, or tap a message for another language.", "તમારું ડિફોલ્ટ દરેક ચેટ પર લાગુ થાય છે. મોકલતા પહેલા અનુવાદનું પૂર્વાવલોકન કરવા માટે સંદેશ લાઇનમાં ભાષા આયકનને ટેપ કરો અથવા અન્ય ભાષા માટે સંદેશને ટેપ કરો.");
        put("Create a quick poll for one decision, or a scored form for structured answers. Results can be graphed and forms can be saved as HTML or PDF.", "એક નિર્ણય માટે ઝડપી મતદાન, અથવા સંરચિત જવાબો માટે સ્કોર કરેલ ફોર્મ બનાવો. પરિણામો ગ્રાફ કરી શકાય છે અને ફોર્મ્સ HTML અથવા PDF તરીકે સાચવી શકાય છે.");
        put("Open Me, then Inline translation. The full translator also remains there.", "મને ખોલો, પછી ઇનલાઇન અનુવાદ. સંપૂર્ણ અનુવાદક પણ ત્યાં જ રહે છે.");
        put("Fast group choice with visible results.", "દૃશ્યમાન પરિણામો સાથે ઝડપી જૂથ પસંદગી.");
        put("Reusable questions, scores, exports and response graphs.", "ફરીથી વાપરી શકાય તેવા પ્રશ્નો, સ્કોર્સ, નિકાસ અને પ્રતિભાવ ગ્રાફ.");
        // These entries translate fixed sample sentences, such as a drawing review and a safety
        // instruction. They are looked up like any other label, so the English sample text at the
        // call site must match them character for character.
        put("Can we review the new drawing today?", "શું આપણે આજે નવા ચિત્રની સમીક્ષા કરી શકીએ?");
        put("Yes. I will send the checklist here.", "હા. હું અહીં ચેકલિસ્ટ મોકલીશ.");
        put("Which time works?", "કયો સમય કામ કરે છે?");
        put("Confirm the machine has stopped before opening the safety door.", "સલામતી દરવાજો ખોલતા પહેલા ખાતરી કરો કે મશીન બંધ થઈ ગયું છે.");
        put("More", "વધુ");
        // ENGLISH in capitals and English in title case further down both map to the same Gujarati
        // language name. Keeping both lets either spelling resolve instead of returning null.
        put("ENGLISH", "અંગ્રેજી");
        put("App name", "એપ્લિકેશન નામ");
        put("In Settings", "સેટિંગ્સમાં");
        put("The international product name.", "આંતરરાષ્ટ્રીય ઉત્પાદન નામ.");
        // These fourteen entries give the Gujarati names of languages, keyed by their English
        // names. Gujarati maps to its own native name, ગુજરાતી. A language shown by its English
        // name without a matching key here gets null from strings.get.
        put("English", "અંગ્રેજી");
        put("Chinese", "ચાઇનીઝ");
        put("Hindi", "હિન્દી");
        put("Tamil", "તમિલ");
        put("Telugu", "તેલુગુ");
        put("Kannada", "કન્નડ");
        put("Malayalam", "મલયાલમ");
        put("Marathi", "મરાઠી");
        put("Bengali", "બંગાળી");
        put("Gujarati", "ગુજરાતી");
        put("Punjabi", "પંજાબી");
        put("Urdu", "ઉર્દુ");
        put("Odia", "ઓડિયા");
        put("Assamese", "આસામી");
        put("Confirm password", "પાસવર્ડની પુષ્ટિ કરો");
        put("Create a new password", "નવો પાસવર્ડ બનાવો");
        // The 8 in this hint is literal text. The table does not read or enforce any password
        // length, so a different length rule elsewhere needs the key and value here edited
        // together to stay consistent.
        put("Use at least 8 characters.", "ઓછામાં ઓછા 8 અક્ષરોનો ઉપયોગ કરો.");
        put("Open photo once?", "એકવાર ફોટો ખોલો?");
        put("Open message once?", "એકવાર મેસેજ ખોલીએ?");
        put("It cannot be opened again on this account.", "આ એકાઉન્ટ પર તેને ફરીથી ખોલી શકાશે નહીં.");
        put("View once message", "એકવાર સંદેશ જુઓ");
        put("View once photo", "એકવાર ફોટો જુઓ");
        put("Contacts", "સંપર્કો");
        put("Remove member?", "સભ્યને દૂર કરીએ?");
        put("They will no longer see or use this group.", "તેઓ હવે આ જૂથને જોઈ શકશે નહીં કે તેનો ઉપયોગ કરશે નહીં.");
        put("Rename group", "જૂથનું નામ બદલો");
        put("You will stop receiving this group's messages.", "તમને આ જૂથના સંદેશા મળવાનું બંધ થઈ જશે.");
        put("Retry sending", "મોકલવાનો ફરી પ્રયાસ કરો");
        put("Reply", "જવાબ આપો");
        put("React", "પ્રતિક્રિયા આપો");
        put("Remove important mark", "મહત્વપૂર્ણ ચિહ્ન દૂર કરો");
        put("Mark important", "મહત્વપૂર્ણ ચિહ્નિત કરો");
        put("Unstar", "અનસ્ટાર");
        put("Star", "તારો");
        // Translate to is a fragment, and its value begins with the postposition માં. The value
        // holds no placeholder, so the table itself does not record where any completing text
        // should go. Recommended for and Forward to in this table are stored the same way.
        put("Translate to", "માં અનુવાદ કરો");
        put("Translate to another language", "બીજી ભાષામાં અનુવાદ કરો");
        put("Correct translation", "સાચો અનુવાદ");
        put("Copy message", "સંદેશની નકલ કરો");
        put("Copy translation", "અનુવાદની નકલ કરો");
        put("Delete for me", "મારા માટે કાઢી નાખો");
        put("Clear reaction", "સ્પષ્ટ પ્રતિક્રિયા");
        put("Forward to", "માટે ફોરવર્ડ કરો");
        put("Edit message", "સંદેશ સંપાદિત કરો");
        put("Delete for everyone?", "દરેક માટે ડિલીટ કરીએ?");
        // This confirmation key ends in a question mark, and the button label Delete for everyone
        // exists separately without one. A confirmation title must look up this exact form, and
        // the button must look up the other.
        put("The message will remain as a deleted-message marker for all participants.", "સંદેશ બધા સહભાગીઓ માટે ડિલીટ-મેસેજ માર્કર તરીકે રહેશે.");
        put("Add link", "લિંક ઉમેરો");
        put("New poll", "નવું મતદાન");
        put("Edit question", "પ્રશ્ન સંપાદિત કરો");
        put("Add question", "પ્રશ્ન ઉમેરો");
        put("Reuse a form", "ફોર્મનો ફરીથી ઉપયોગ કરો");
        put("Form title", "ફોર્મ શીર્ષક");
        put("Description (optional)", "વર્ણન (વૈકલ્પિક)");
        put("Quiz", "ક્વિઝ");
        put("Repeat", "પુનરાવર્તન કરો");
        put("Template", "ઢાંચો");
        put("Quiz and score", "ક્વિઝ અને સ્કોર");
        put("Allow multiple responses", "બહુવિધ પ્રતિસાદોને મંજૂરી આપો");
        put("Show results to participants", "સહભાગીઓને પરિણામો બતાવો");
        put("Save as reusable template", "ફરીથી વાપરી શકાય તેવા નમૂના તરીકે સાચવો");
        // Singular and plural forms are separate keys, question and questions, and each lookup
        // returns one fixed word. The map takes no count, so choosing between the forms, for
        // example 1 versus 3, happens outside the table. The response and responses pair below
        // works the same way.
        put("question", "પ્રશ્ન");
        put("questions", "પ્રશ્નો");
        put("Untitled question", "શીર્ષક વિનાનો પ્રશ્ન");
        put("Required", "જરૂરી છે");
        put("Long text", "લાંબુ લખાણ");
        put("One choice", "એક પસંદગી");
        put("Multiple choice", "બહુવિધ પસંદગી");
        put("Number", "નંબર");
        put("Date", "તારીખ");
        // The range 1-5 is literal ASCII text in both strings. A different scale would need its
        // own key, because the label is not built from its bounds.
        put("Rating 1-5", "રેટિંગ 1-5");
        put("Yes / No", "હા/ના");
        put("Short text", "ટૂંકું લખાણ");
        // Upper-case status tags such as POLL and OPEN are separate keys from the title-case Poll
        // and Open above. In this table both pairs share their values, so showing a tag in
        // capitals does not change its Gujarati text.
        put("POLL", "મતદાન");
        put("SCORED QUIZ", "સ્કોર કરેલ ક્વિઝ");
        put("FORM", "ફોર્મ");
        put("CLOSED", "બંધ");
        put("OPEN", "ખોલો");
        put("Submit", "સબમિટ કરો");
        put("response", "પ્રતિભાવ");
        put("responses", "પ્રતિભાવો");
        put("Average score", "સરેરાશ સ્કોર");
        put("Average", "સરેરાશ");
        put("Low", "નીચું");
        put("High", "ઉચ્ચ");
        put("correct", "યોગ્ય");
        put("Question", "પ્રશ્ન");
        put("Voice note", "વૉઇસ નોંધ");
        put("Adjust photo", "ફોટો એડજસ્ટ કરો");
        put("Use photo", "ફોટો વાપરો");
        put("New call", "નવો કૉલ");
        put("New status", "નવી સ્થિતિ");
        put("Delete status?", "સ્ટેટસ ડિલીટ કરીએ?");
        put("This update will be removed for everyone.", "આ અપડેટ દરેક માટે દૂર કરવામાં આવશે.");
        put("Remove model?", "મોડલ દૂર કરીએ?");
        put("Downloads again automatically when needed.", "જ્યારે જરૂર પડે ત્યારે ફરીથી આપમેળે ડાઉનલોડ થાય છે.");
        put("Language packs", "ભાષા પેક");
        put("No downloaded translation language is ready for this message.", "આ સંદેશ માટે ડાઉનલોડ કરેલી કોઈ અનુવાદ ભાષા તૈયાર નથી.");
        put("DW cloud packs", "DW ક્લાઉડ પેક");
        put("No new packs found", "કોઈ નવા પેક મળ્યા નથી");
        put("Nearby language packs", "નજીકના ભાષા પેક");
        put("Keep DW open on another phone or the Windows seed computer, and connect both devices to the same Wi-Fi.", "બીજા ફોન અથવા વિન્ડોઝ સીડ કોમ્પ્યુટર પર DW ને ખુલ્લું રાખો અને બંને ઉપકરણોને સમાન Wi-Fi થી કનેક્ટ કરો.");
        put("Add your photo", "તમારો ફોટો ઉમેરો");
        put("Eagle will crop and resize it for your avatar.", "DW તમારા અવતાર માટે તેને કાપશે અને તેનું કદ બદલશે.");
        put("photo", "ફોટો");
        put("message", "સંદેશ");
        // The fragments photo, message and once? are stored on their own, so each can be looked up
        // separately. Their values carry no surrounding words. The full prompts Open photo once?
        // and Open message once? also have their own complete entries above.
        put("once?", "એકવાર?");
        put("Replies, forwarding, saved messages and files.", "જવાબો, ફોરવર્ડિંગ, સાચવેલા સંદેશાઓ અને ફાઇલો.");
        put("System ringing, clear controls and local recording with consent.", "સિસ્ટમ રિંગિંગ, સ્પષ્ટ નિયંત્રણો અને સંમતિ સાથે સ્થાનિક રેકોર્ડિંગ.");
        put("Questions, quizzes, scoring, graphs and reusable exports.", "પ્રશ્નો, ક્વિઝ, સ્કોરિંગ, ગ્રાફ અને ફરીથી વાપરી શકાય તેવી નિકાસ.");
        put("The full translator also remains there.", "સંપૂર્ણ અનુવાદક પણ ત્યાં જ રહે છે.");
        put("Choose a unique nickname.", "અનન્ય ઉપનામ પસંદ કરો.");
        // Further Gujarati entries are added by helper methods on the same map.
        JsonUtils.addGujaratiPart1(this);
        // Part one runs just before this call, and parts two through eight follow in source order,
        // each receiving this, the HashMap still being filled. A key written by a later part
        // replaces the value written by an earlier part or by a put above, because HashMap.put
        // overwrites. The order of these calls therefore decides the final text for any key they
        // share.
        JsonUtils.addGujaratiPart2(this);
        JsonUtils.addGujaratiPart3(this);
        JsonUtils.addGujaratiPart4(this);
        JsonUtils.addGujaratiPart5(this);
        JsonUtils.addGujaratiPart6(this);
        JsonUtils.addGujaratiPart7(this);
        JsonUtils.addGujaratiPart8(this);
        // These puts run after all eight helper calls. If any helper stored one of these keys, the
        // value written here is the one that remains in the map.
        put("Choose and test additional voices later in Me.", "પછીથી મીમાં વધારાના અવાજો પસંદ કરો અને પરીક્ષણ કરો.");
        put("Runs locally after download", "ડાઉનલોડ કર્યા પછી સ્થાનિક રીતે ચાલે છે");
        put("Used only after a verified voice test", "ચકાસાયેલ અવાજ પરીક્ષણ પછી જ ઉપયોગ થાય છે");
        put("Voice download paused", "વૉઇસ ડાઉનલોડ થોભાવ્યું");
        put("Next", "આગળ");
        put("Read", "વાંચો");
        put("Contact invitations", "સંપર્ક આમંત્રણો");
        put("Accept invitation", "આમંત્રણ સ્વીકારો");
        put("Ignore invitation", "આમંત્રણ અવગણો");
        put("Block contact", "સંપર્કને અવરોધિત કરો");
        put("Share contact QR", "સંપર્ક QR શેર કરો");
        put("Block", "બ્લોક");
        put("Wants to connect", "જોડવા માંગે છે");
        put("Messages are available now", "સંદેશાઓ હવે ઉપલબ્ધ છે");
        put("Request received", "વિનંતી મળી");
        put("Request sent", "વિનંતી મોકલી");
        put("They will not be able to invite or message you.", "તેઓ તમને આમંત્રણ કે સંદેશ મોકલી શકશે નહીં.");
        put("No invitations are waiting", "કોઈ આમંત્રણોની રાહ નથી");
        put("No contacts or invitations yet", "હજુ સુધી કોઈ સંપર્કો કે આમંત્રણો નથી");
        // Part nine runs between two blocks of direct puts. For keys it shares with the block
        // above, its values win. For keys it shares with the block below, the later puts overwrite
        // it.
        JsonUtils.addGujaratiPart9(this);
        put("Review your answers", "તમારા જવાબો તપાસો");
        put("Review", "તપાસો");
        put("Edit answer", "જવાબ સુધારો");
        put("Not answered", "જવાબ આપ્યો નથી");
        put("Mini-apps", "મિની-એપ્સ");
        put("Personal tools and shared activities", "વ્યક્તિગત સાધનો અને સહિયારી પ્રવૃત્તિઓ");
        put("Explore", "અન્વેષણ કરો");
        put("Single Person", "એક વ્યક્તિ");
        put("Spiritual", "આધ્યાત્મિક");
        put("Reflection and inner practice", "મનન અને આંતરિક અભ્યાસ");
        put("Games", "રમતો");
        put("Coming soon", "ટૂંક સમયમાં");
        put("Shared activities", "સહિયારી પ્રવૃત્તિઓ");
        put("Two Player", "બે ખેલાડી");
        put("Start together from a chat", "ચેટમાંથી સાથે શરૂ કરો");
        put("Group Games", "સમૂહ રમતો");
        put("Play together from a group", "જૂથમાંથી સાથે રમો");
        // Mini-app names are treated differently by script: the value for Open Antaryatra renders
        // the name in Gujarati script, while Open Eagle Trail below keeps Eagle Trail in Latin
        // script. Either way, the lookup key is the exact English caption.
        put("A Gita for your inner weather", "તમારા મનના દરેક મિજાજ માટે ગીતા");
        put("Private reflection. Progress stays on this phone.", "ખાનગી મનન. પ્રગતિ આ ફોનમાં જ રહે છે.");
        put("Open Antaryatra", "અંતર્યાત્રા ખોલો");
        put("Daily puzzles and personal challenges", "રોજની કોયડાઓ અને વ્યક્તિગત પડકારો");
        put("Daily path puzzle", "દૈનિક માર્ગ કોયડો");
        put("A new path to solve every day", "દરરોજ ઉકેલવા માટે નવો માર્ગ");
        put("Play offline. Join the daily leaderboard when signed in.", "ઓફલાઇન રમો. સાઇન ઇન કરીને દૈનિક ક્રમમાં જોડાઓ.");
        // This is the last write in the initializer. When the block returns, the filled HashMap is
        // passed to Collections.unmodifiableMap and stored in strings, and from then on no entry
        // can be added or changed through that field.
        put("Open Eagle Trail", "Eagle Trail ખોલો");
    }});
}
