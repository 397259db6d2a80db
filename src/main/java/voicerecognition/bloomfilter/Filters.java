/*
 * Turns speech-recognizer alternatives into a command code plus optional channel, category and
 * seek-time results for an IPTV player. getRecognizeCommand scans each alternative for a substring
 * from the synonym sets registered in the constructor. Depending on the command found, it calls
 * the channel, time or category helpers, which write their results into instance fields. Callers
 * read those fields through the getters after the call, and each field keeps the value from the
 * last recognition that set it. The synonym table is static and shared by all instances, while the
 * time-unit words belong to each instance.
 */
package voicerecognition.bloomfilter;

import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.velbevo.zekart.wildparktv.C;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.model.Category;
import com.velbevo.zekart.wildparktv.model.Channel;
import com.velbevo.zekart.wildparktv.model.IptvMenu;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import voicerecognition.DateUtil;

public class Filters {
    /**
     * Supplies the category list that getRecognizeCategory compares phrase words against.
     */
    private final IptvMenu mIptvMenu;

    /**
     * Channels of the category named by findCategoryID; the channel lookups reload it through
     * parseIptvMenu before reading it.
     */
    private List<Channel> channelList;

    /**
     * Result of the last getRecognizeCommand call: -1 before any call, 0 when no synonym was
     * found, otherwise the matched key code.
     */
    private int findCommandID = -1;
    /**
     * Category used to load channelList; it starts at 0. getRecognizeCategory replaces it, with -1
     * when no name matched, and the channel search replaces it with C.CategoryId.ALL as a
     * fallback.
     */
    private int findCategoryID;
    /**
     * Set to 0 for each recognized command, to -1 at the start of a play lookup, and to a channel
     * id when one is found.
     */
    private int findChannelID = -1;
    /**
     * Seek amount in milliseconds, written only for rewind and fast-forward commands, so it keeps
     * its previous value after other commands.
     */
    private int findTime = 0;
    /**
     * Maps a unit key to the words that name it; getRecognizeTime picks the unit size from the
     * entry's position in this HashMap's iteration.
     */
    private final Map<String, List<String>> timeTokenList = new HashMap<>();


    //media keys
    public static final int KEYCODE_MEDIA_PLAY = KeyEvent.KEYCODE_MEDIA_PLAY;
    public static final int KEYCODE_MEDIA_PAUSE = KeyEvent.KEYCODE_MEDIA_PAUSE;
    public static final int KEYCODE_MEDIA_PLAY_AFTER_PAUSE = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    public static final int KEYCODE_MEDIA_FAST_FORWARD = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    public static final int KEYCODE_MEDIA_REWIND = KeyEvent.KEYCODE_MEDIA_REWIND;
    /**
     * These codes and the custom ones below share one key space in synonymTable, so every value
     * must differ; a repeated value would let a later put replace an earlier synonym set.
     */
    public static final int KEYCODE_MUTE = 910;

    //custom wp keys
    public static final int KEYCODE_CATEGORY = 1;
    public static final int KEYCODE_TOP10 = 2;
    public static final int KEYCODE_BOOKMARKS_TIMESHIFT = 3;
    public static final int KEYCODE_MESSAGES = 4;
    public static final int KEYCODE_REMINDERS = 5;
    public static final int KEYCODE_DATE_EPG = 5167;


    //default android keys
    public static final int KEYCODE_VOLUME_UP = KeyEvent.KEYCODE_VOLUME_UP;
    public static final int KEYCODE_VOLUME_DOWN = KeyEvent.KEYCODE_VOLUME_DOWN;
    public static final int KEYCODE_UNMUTE = 911;
    public static final int KEYCODE_PREVIOUS_WATCHED = 21311;


    private static final String TAG = "Filters";


    /**
     * Static, so all instances share it; it stays empty until the first constructor call fills it.
     * SparseArray keeps its keys sorted, and that sets the order in which getRecognizeCommand
     * tries the commands.
     */
    private static final SparseArray<Set<String>> synonymTable;


    public Filters(IptvMenu iptvMenu) {
        this.mIptvMenu = iptvMenu;
        // put replaces any existing entry, so constructing more instances still leaves one synonym
        // set per key.
        initLibrary();
    }


    static {
        synonymTable = new SparseArray<>();
    }

    private void parseIptvMenu() {
        channelList = null;
        // Objects.requireNonNull throws NullPointerException when no category has findCategoryID;
        // getRecognizeCommand catches it, so a play command is still returned with findChannelID
        // at -1.
        channelList = Objects.requireNonNull(IptvUtils.getCategoryById(findCategoryID)).getChannelList();
    }

    private void initLibrary() {

        //коллекция из тхесаурус библиотеки
        //Play

        synonymTable.put(Filters.KEYCODE_MEDIA_PLAY, Vocabulary.playCollectionsSynonym);
        //Pause
        synonymTable.put(Filters.KEYCODE_MEDIA_PAUSE, Vocabulary.pauseCollectionsSynonym);
        //Resume
        synonymTable.put(Filters.KEYCODE_MEDIA_PLAY_AFTER_PAUSE, Vocabulary.resumeCollectionsSynonym);
        //fastForward
        synonymTable.put(Filters.KEYCODE_MEDIA_FAST_FORWARD, Vocabulary.fastForwardCollectionsSynonym);
        //Rewind
        synonymTable.put(Filters.KEYCODE_MEDIA_REWIND, Vocabulary.rewindCollectionsSynonym);
        //mute
        synonymTable.put(Filters.KEYCODE_MUTE, Vocabulary.muteCollectionsSynonym);
        //unmute
        synonymTable.put(Filters.KEYCODE_UNMUTE, Vocabulary.unMuteCollectionsSynonym);
        //category
        synonymTable.put(Filters.KEYCODE_CATEGORY, Vocabulary.categoryCollectionsSynonym);
        //top 10
        synonymTable.put(Filters.KEYCODE_TOP10, Vocabulary.nowWatchingCollectionsSynonym);
        synonymTable.put(Filters.KEYCODE_BOOKMARKS_TIMESHIFT, Vocabulary.bookmarksCollectionsSynonym);
        synonymTable.put(Filters.KEYCODE_MESSAGES, Vocabulary.messageCollectionsSynonym);
        //volume up
        synonymTable.put(Filters.KEYCODE_VOLUME_UP, Vocabulary.volumeUpCollectionsSynonym);
        //volume down
        synonymTable.put(Filters.KEYCODE_VOLUME_DOWN, Vocabulary.volumeDownCollectionsSynonym);

        //EPG по дате
        synonymTable.put(Filters.KEYCODE_DATE_EPG, Vocabulary.watchEpgByDateCollectionsSynonym);

        //Last watched
        synonymTable.put(Filters.KEYCODE_PREVIOUS_WATCHED, Vocabulary.previousWatchedCollectionsSynonym);

        //Наоминания
        synonymTable.put(Filters.KEYCODE_REMINDERS, Vocabulary.remindersCollectionsSynonym);


        //время для перемотки
        timeTokenList.put("sec", Arrays.asList("second", "seconds", "секунд", "секунды", "секунду"));
        // Words are matched with contains and without lower-casing, so a shorter form such as
        // "минут" also matches "минуты", and capitalized words do not match.
        timeTokenList.put("min", Arrays.asList("minute", "minutes", "минута", "минут", "минуты", "хвилина", "хвилин"));
        timeTokenList.put("h", Arrays.asList("hour", "hours", "час", "часов", "часа", "година", "годин"));


    }

    /**
     * Searches the alternatives in the given order and, within each, the commands in ascending key
     * order; the first synonym contained in a lower-cased alternative decides. For example "без
     * звука" hits the mute set at 910 before the unmute word "звук" at 911 is tried, and "volume
     * up" hits volume up before the unmute word "volume". Returns 0 when nothing matches or the
     * list is empty.
     */
    public Integer getRecognizeCommand(ArrayList<String> voiceList) {

        /*
            модуль распознавания речи, по заданному масиву строк он определяет какую функцию выполнить
         */
        try {
            // Reset so that a call with no match returns 0 rather than the previous command.
            findCommandID = 0;
            //спускаемся на уровень ниже и распознаем язык, а потом слово и присваиваем ему соответствия
            alternativesLoop:
            for (String vocalElement : voiceList) {
                for (int i = 0; i < synonymTable.size(); i++) {
                    Set<String> synonyms = synonymTable.get(synonymTable.keyAt(i));
                    for (String synonym : synonyms) {
                        if (vocalElement.toLowerCase().contains(synonym)) {
                            Log.d(TAG, "Yes, command is present in vocabulary: " + synonymTable.keyAt(i));
                            findCommandID = synonymTable.keyAt(i);
                            // Cleared for every match; only a play command goes on to look up a
                            // channel.
                            findChannelID = 0;
                            if (findCommandID == Filters.KEYCODE_MEDIA_PLAY) {
                                // Channel names are looked for only in the alternative that
                                // matched, while channel numbers are read from the whole list.
                                getRecognizeChannelId(vocalElement, voiceList);
                            }

                            if (findCommandID == Filters.KEYCODE_MEDIA_REWIND
                                    || findCommandID == Filters.KEYCODE_MEDIA_FAST_FORWARD) {
                                // Uses the whole list, not just the matching alternative, so the
                                // number and unit may come from any alternative.
                                findTime = getRecognizeTime(voiceList);
                            }

                            if (findCommandID == Filters.KEYCODE_CATEGORY) {
                                // Stores -1 when no word of the phrase equals a category name.
                                findCategoryID = getRecognizeCategory(vocalElement);
                            }
                            // Stops at the first hit so that later alternatives cannot overwrite
                            // the results.
                            break alternativesLoop;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // An exception from a helper ends the search, and the code already stored in
            // findCommandID is still returned.
            Log.e(TAG, "Exception in getRecognizeCommand", ex);
        }

        return findCommandID;
    }

    /*region Метод распознавания Id канала*/
    private void getRecognizeChannelId(String vocalElement, List<String> voiceList) {
        // channelList is reloaded from findCategoryID first, so that id must name an existing
        // category. A phrase with the number word selects a channel by position; otherwise voice
        // tokens are matched against the phrase, first in the current category and then in
        // C.CategoryId.ALL.
        findChannelID = -1;
        //получаем данные

        parseIptvMenu();


        // An empty phrase leaves findChannelID at -1 after the channel list has been loaded.
        if (vocalElement.isEmpty()) {
            return;
        }

        //если есть слово номер в выражении, то проверяем циферки и подставляем их в список каналов(в массиве выделеных слов)
        //если вообще нет ничего похожего на название канала или еще на что-то, свяжемся с некстовой категорией


        if (vocalElement.toLowerCase().contains("номер") || vocalElement.toLowerCase().contains("number")) {
            // Every alternative is checked, and each one holding digits overwrites the result, so
            // the last such alternative decides. With ten channels and the alternatives "номер 3"
            // then "номер 30", the first picks the channel at index 2 and the second resets the
            // result to -1.
            for (String string : voiceList) {
                //вычленяем число из строки
                String checkStringInt = string.replaceAll("\\D+", "");
                //проверяет не пустой ли там массив
                if (!checkStringInt.isEmpty()) {
                    // All non-digits were stripped first, which joins separate numbers, so "2 и 5"
                    // becomes 25.
                    int number = findNumberFromString(checkStringInt);
                    // Numbers are 1-based positions in channelList, so 1 maps to index 0, and 0 or
                    // anything past the end gives -1.
                    if (number > 0 && channelList.size() >= number) {
                        findChannelID = channelList.get(number - 1).getId();
                    } else {
                        findChannelID = -1;
                    }
                }
            }

        } else {
            boolean wordIsFound = false;
            channelSearch:
            for (Channel value : channelList) {

                List<String> channelVocalTokenList = value.getVoiceTokenList();

                // a channel without voice tokens is passed over
                if (channelVocalTokenList == null) continue;

                for (String nowToken : channelVocalTokenList) {
                    // Tokens are lower-cased here, and the first channel in list order with a
                    // token contained in the phrase wins.
                    if (vocalElement.toLowerCase().contains(nowToken.toLowerCase())) {
                        findChannelID = value.getId();
                        wordIsFound = true;
                        break channelSearch;
                    }
                }


            }

            // Falls back to the C.CategoryId.ALL category and reloads; findCategoryID is not
            // restored afterwards.
            if (!wordIsFound) {
                setFindCategoryID(C.CategoryId.ALL);
                parseIptvMenu();


                channelSearch:
                for (Channel value : channelList) {
                    List<String> channelVocalTokenList = value.getVoiceTokenList();

                    // the search stops at the first channel without voice tokens
                    if (channelVocalTokenList == null || channelVocalTokenList.isEmpty()) break;

                    for (String nowToken : channelVocalTokenList) {
                        if (vocalElement.toLowerCase().contains(nowToken.toLowerCase())) {
                            findChannelID = value.getId();
                            break channelSearch;
                        }
                    }


                }

            }
        }


    }

    /**
     * Returns the first run of digits as an int, so "12abc34" gives 12. A string with no digits,
     * or digits beyond int range, makes parseInt throw; the exception is logged and passed to
     * FirebaseUtils.recordException, and 0 is returned.
     */
    private int findNumberFromString(String str) {
        int out = 0;

        try {

            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(str);
            //there will be text, if regex is found
            String valueField = "";
            if (m.find())
                valueField = m.group();
            out = Integer.parseInt(valueField);

        } catch (Exception e) {
            Log.w(TAG, "Exception in findNumberFromString", e);
            FirebaseUtils.recordException(e);

        }
        return out;
    }

    /*endregion*/
    private boolean containsClockTime(String input) {
        // True when some part of the string has the form H:MM or HH:MM, for example "rewind 1:30";
        // the leading .* lets the match start anywhere.
        Pattern pattern = Pattern.compile(".*([01]?[0-9]|2[0-3]):[0-5][0-9].*");
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    //метод для получения времени
    private int getRecognizeTime(ArrayList<String> voiceList) {
        // Stays 0 when no alternative has both a nonzero leading number and a unit word.
        int calculatedTime = 0;

        for (String word : voiceList) {
            // Alternatives without digits, or whose first number is 0, are skipped; each one
            // without digits also passes through the logged exception path of
            // findNumberFromString.
            if (findNumberFromString(word) != 0 && !word.isEmpty()) {
                int key = 0;
                //ищем сам найденый тип
                for (Map.Entry<String, List<String>> entry : timeTokenList.entrySet()) {
                    // key is the 1-based position of this entry in the HashMap's iteration order,
                    // and the switch below uses that position as the unit.
                    key++;
                    for (String listValue : entry.getValue()) {
                        if (word.contains(listValue)) {

                            //если она содержит в себе двоеточие разбиваем ее
                            if (containsClockTime(word)) {
                                // A clock time such as "1:30" inside an alternative that also has
                                // a unit word goes to DateUtil.getTimeFromString, and the result
                                // is narrowed to int.
                                return (int) DateUtil.getTimeFromString(word);
                            }

                            //обозначаем массив который содержит из себя числа, которые есть на самом деле
                            int calculatedNumerals = getRecognizeNumeral(word);
                            // Positions 1, 2 and 3 multiply by 1000, 60000 and 3600000
                            // milliseconds; for "10 minutes" the numeral is 10, so position 2
                            // would give 600000.
                            switch (key) {
                                case 1:
                                    calculatedTime = calculatedNumerals * 1000;
                                    break;

                                case 2:
                                    calculatedTime = calculatedNumerals * 60000;
                                    break;
                                case 3:
                                    calculatedTime = calculatedNumerals * 3600000;
                                    break;
                            }
                            // The first alternative with both a number and a unit word ends the
                            // search.
                            return calculatedTime;
                        }
                    }
                }
            }
        }
        return calculatedTime;
    }

    private int getRecognizeNumeral(String word) {
        // Non-digit runs become single spaces, so "5 min 30" gives "5 30" and the first number, 5,
        // is returned. The only caller reaches this after findNumberFromString found a nonzero
        // number.
        String[] arrString = word.replaceAll("[^0-9]+", " ").trim().split(" ");
        return Integer.parseInt(Arrays.asList(arrString).get(0));
    }


    /**
     * Compares each whitespace-separated word of the phrase with every category name, ignoring
     * case, so a category can match only when its full name equals a single word. On a match it
     * also stores the id in findCategoryID and reloads channelList; otherwise it returns -1 and
     * changes no state.
     */
    private int getRecognizeCategory(String phrase) {
        int categoryId = -1;

        String[] words = phrase.split("\\s+");

        wordSearch:
        for (String word : words) {
            for (Category category : mIptvMenu.getCategoryList()) {
                if (category.getName().equalsIgnoreCase(word)) {
                    categoryId = category.getId();
                    findCategoryID = categoryId;
                    parseIptvMenu();
                    break wordSearch;
                }
            }
        }
        return categoryId;
    }

    /*region HeroTime*/
    private void getTimeToFindEpg(String resultWord) {
        //режим для проверки текущего даты epg

        if (resultWord.contains("c\u0435\u0433\u043e\u0434\u043d\u044f") || resultWord.contains("сьогодні") || resultWord.contains("today")) {
            // Only prints a label to standard output for the first group that matches; no field is
            // changed.
            System.out.println("today");
        } else if (resultWord.contains("вчера") || resultWord.contains("вчора") || resultWord.contains("yesterday")) {
            System.out.println("yesterday");
        } else if (resultWord.contains("позавчера") || resultWord.contains("позавчора") || resultWord.contains("2 days ago")) {
            System.out.println("2 days ago");
        }
    }
    /*endregion*/


    public int getFindChannelID() {
        return findChannelID;
    }

    public int getFindTime() {
        return findTime;
    }

    public int getFindCategoryID() {
        return findCategoryID;
    }

    /**
     * A play recognition loads channelList from this id, so callers set it before recognizing a
     * play command.
     */
    public void setFindCategoryID(int findCategoryID) {
        this.findCategoryID = findCategoryID;
    }

    /**
     * Gives a readable name for ten of the codes; the volume, unmute, reminders, date EPG and
     * previous-watched codes fall through to the default text.
     */
    public static String retrieveCommandName(int command) {

        switch (command) {
            case Filters.KEYCODE_MEDIA_PLAY:
                return "KEYCODE_MEDIA_PLAY";

            case Filters.KEYCODE_MEDIA_PAUSE:
                return "KEYCODE_MEDIA_PAUSE";

            case Filters.KEYCODE_MEDIA_PLAY_AFTER_PAUSE:
                return "KEYCODE_MEDIA_PLAY_AFTER_PAUSE";

            case Filters.KEYCODE_MEDIA_FAST_FORWARD:
                return "KEYCODE_MEDIA_FAST_FORWARD";

            case Filters.KEYCODE_MEDIA_REWIND:
                return "KEYCODE_MEDIA_REWIND";

            case Filters.KEYCODE_MUTE:
                return "KEYCODE_MUTE";

            case Filters.KEYCODE_CATEGORY:
                return "KEYCODE_CATEGORY";

            case Filters.KEYCODE_TOP10:
                return "KEYCODE_TOP10";

            case Filters.KEYCODE_BOOKMARKS_TIMESHIFT:
                return "KEYCODE_BOOKMARKS_TIMESHIFT";

            case Filters.KEYCODE_MESSAGES:
                return "KEYCODE_MESSAGES";


            default:
                return "Cant recognize";
        }
    }

}
