/*
 * Holds the Russian, Ukrainian and English word sets that Filters registers per command code.
 * Filters searches for these words as substrings of lower-cased recognizer phrases.
 */
package voicerecognition.bloomfilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Every entry must be lowercase because Filters lower-cases only the phrase. A multiword entry
 * matches only as a contiguous substring, and repeated entries collapse into one in the HashSet.
 */
public class Vocabulary {

    // collection of synonyms's
    final static Set<String> playCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "играть", "показать", "смотреть",
            "воспроизвести", "грати", "показати", "включити","дивитись", "play", "watch"));

    final static Set<String> pauseCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "приостановить", "поставить на паузу", "призупинити", "поставити на паузу", "пауза", "pause"));

    final static Set<String> resumeCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "продолжить", "возобновить", "снять с паузы", "продовжити", "відновити", "зняти з паузи", "resume", "continue"));

    /**
     * The bare word "forward" also matches every phrase containing "fast forward"; both lead to
     * the same code.
     */
    final static Set<String> fastForwardCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "перемотать вперед", "промотай вперед", "промотати вперед", "промотай вперед", "fast forward", "forward"));

    final static Set<String> rewindCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "перемотать назад", "перемотай назад", "перемотати назад", "перемотай назад", "rewind"));

    /**
     * Previous-watched has the largest key, so these words are checked only after every other set.
     */
    final static Set<String> previousWatchedCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "предыдущий", "попередній", "previous"));

    /**
     * These day words select the date EPG code, whose key is tried after every command except
     * previous-watched.
     */
    final static Set<String> watchEpgByDateCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "сегодня", "вчера", "позавчера",
            "сьогодні", "вчора", "позавчора",
            "today", "yesterday", "2 days ago"));

    final static Set<String> muteCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "тихо", "бесшумный", "без звука", "беззвучный", "безшумний", "без звуку", "беззвучний", "mute", "silence"));

    final static Set<String> volumeUpCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "увеличить громкость", "повысить громкость", "громче", "збільшити гучність", "підвищити гучність", "голосніше", "volume up", "turn up the volume", "louder"));

    final static Set<String> volumeDownCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "уменьшить громкость", "снизить громкость", "тише", "зменшити гучність", "знизити гучність", "тихіше", "volume down", "turn down the volume", "hush"));

    /**
     * The short words "звук" and "volume" also occur in mute and volume phrases. Those codes have
     * smaller keys, so they are tried first and win.
     */
    final static Set<String> unMuteCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "включить звук", "звук", "включити звук", "volume", "voiced"));

    final static Set<String> categoryCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "категория", "категорія", "category"));

    final static Set<String> nowWatchingCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "сейчас смотрят", "топ 10", "зараз дивлятся", "watching now", "now watching", "top 10"));

    final static Set<String> remindersCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "напоминания", "нагадування", "reminders"));

    /**
     * "закладки" alone already matches "закладки timeshift", and both give the bookmarks code.
     */
    final static Set<String> bookmarksCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "закладки timeshift", "закладки", "bookmarks", "bookmarks timeshift"));

    final static Set<String> messageCollectionsSynonym = new HashSet<String>(Arrays.asList(
            "сообщения", "повідомлення", "message", "messages"));

}
