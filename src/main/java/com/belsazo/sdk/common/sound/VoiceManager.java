/*
 * Turns run statistics into spoken announcements by building ordered lists of raw audio resource
 * ids. Each list is passed to a lazily created SoundPlayer together with a gap per clip taken from
 * getTimeSpaceById. The class also drives a lazily created Metronome at a beats-per-minute rate.
 * Whole numbers are spoken by numberToVoiceMode1 as digits with thousand, hundred and ten unit
 * clips, and decimal fractions digit by digit by numberToVoiceMode2. The duration and distance
 * builders start their lists with a female_have_sport clip, which the score and marathon builders
 * overwrite at index 0 before joining them. The long-argument marathon method keeps the previous
 * distance, time and pace, so each call is compared with the one before until clear() or
 * releaseResource() resets them.
 */
package com.belsazo.sdk.common.sound;

import com.belsazo.sdk.R;
import com.belsazo.sdk.common.FormatUtil;
import com.belsazo.sdk.common.ThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VoiceManager {

    private final int RADOM_VOICE = 0;
    /**
     * Marker value inside extra_female; getMarathonList compares entries against the literal -1
     * rather than this field.
     */
    private final int SCORE_VOICE = -1;

    /**
     * Indexed by digit value, so numberVoice_female[d] is the clip for digit d from 0 to 9.
     */
    private final int[] numberVoice_female = {R.raw.female_0, R.raw.female_1,
            R.raw.female_2, R.raw.female_3, R.raw.female_4, R.raw.female_5, R.raw.female_6,
            R.raw.female_7, R.raw.female_8, R.raw.female_9};

    /**
     * Order matters: numberToVoiceMode1 indexes this by digit position, 0 for thousands, 1 for
     * hundreds and 2 for tens; the units position has no clip.
     */
    private final int[] unit_female = {R.raw.female_thousand, R.raw.female_hundred,
            R.raw.female_10};

    // One entry per kilometre: 0 plays a random phrase, SCORE_VOICE plays the pace evaluation
    private final int[] extra_female = {
            R.raw.female_km_1, 0, SCORE_VOICE, R.raw.female_breath, R.raw.female_reserve_runner,
            0, SCORE_VOICE, R.raw.female_posture, R.raw.female_breath, R.raw.female_runner,
            0, SCORE_VOICE, R.raw.female_posture, R.raw.female_breath,
            R.raw.female_5_challenge_half_marathon,
            0, SCORE_VOICE, R.raw.female_posture, R.raw.female_breath, R.raw.female_half_marathon,
            0, SCORE_VOICE, R.raw.female_posture, R.raw.female_no_hurry,
            R.raw.female_5_challenge_full_marathon,
            0, SCORE_VOICE, R.raw.female_posture, R.raw.female_inertia, R.raw.female_challenge_full_marathon,
            0, SCORE_VOICE, R.raw.female_posture, R.raw.female_challenge_for_confidence,
            R.raw.female_5_finish_full_marathon,
            0, SCORE_VOICE, R.raw.female_posture, R.raw.female_hold_rhythm, R.raw.female_drink_1, 0,
            R.raw.female_full_marathon};

    /**
     * Pool from which getMarathonList picks one clip when the extra_female entry for the current
     * kilometre is 0.
     */
    private final int[] random_female = {R.raw.female_enjoy, R.raw.female_drink_1,
            R.raw.female_drink_2, R.raw.female_no_aim_no_power, R.raw.female_increase_energy,
            R.raw.female_focus_on_aim, R.raw.female_steps, R.raw.female_challenge_for_confidence,
            R.raw.female_most_difficult};

    /**
     * Because this holds a single entry, playCounterDown gives it a 4000 ms gap instead of 1000
     * ms.
     */
    private final int[] countdown_female = {R.raw.female_ready_go};

    protected SoundPlayer soundPlayer;
    protected Metronome metronome;

    protected int mToneType;
    /**
     * Read only when startMetronome turns the metronome on, so changing it while the metronome
     * runs takes effect at the next start.
     */
    protected int mDPM;
    protected boolean bUseMetronome;
    /**
     * Set by runMetronome whenever it sets a positive period; bUseMetronome instead records
     * whether start or stop was last requested.
     */
    protected boolean bMetronomeWorking;

    /**
     * Cumulative values from the previous marathon call; lastSpeed is that segment's time per
     * distance, and 0 means there was no earlier segment.
     */
    protected long lastDistance;
    protected long lastTime;
    protected long lastSpeed;

    /**
     * Both players are created on first use; releaseResource checks the fields directly so that it
     * never creates a player just to release it.
     */
    protected SoundPlayer getSoundPlayer() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
        }
        return soundPlayer;
    }

    protected Metronome getMetronome() {
        if (metronome == null) {
            metronome = new Metronome();
        }
        return metronome;
    }

    /**
     * Resets all state without touching the players, with mToneType defaulting to 1; the
     * constructor runs it through init, and releaseResource runs it again at the end.
     */
    protected void clear() {
        mToneType = 1;
        mDPM = 0;
        bUseMetronome = false;
        bMetronomeWorking = false;

        lastDistance = 0;
        lastTime = 0;
        lastSpeed = 0;
    }

    protected void init() {
        clear();
    }

    public VoiceManager() {
        init();
    }

    /**
     * stopMetronome runs first because it may still need the metronome to set a zero period; only
     * after that are the players released and dropped.
     */
    public void releaseResource() {
        stopMetronome();
        if (soundPlayer != null) {
            getSoundPlayer().releaseResource();
        }
        if (metronome != null) {
            getMetronome().releaseResource();
        }
        soundPlayer = null;
        metronome = null;

        clear();
    }

    public void setToneType(int type) {
        this.mToneType = type;
    }

    public void playCheer() {
        getSoundPlayer().playSingleSound(R.raw.cheer);
    }

    public void playTaskComplete() {
        getSoundPlayer().playSingleSound(R.raw.task_complete);
    }

    public void playUrge() {
        getSoundPlayer().playSingleSound(R.raw.urge);
    }

    public void playElectricShock() {
        getSoundPlayer().playSingleSound(R.raw.electric_shock);
    }

    public void playApplause() {
        getSoundPlayer().playSingleSound(R.raw.applause);
    }

    public void playBark() {
        getSoundPlayer().playSingleSound(R.raw.bark);
    }

    public void playFlower() {
        getSoundPlayer().playSingleSound(R.raw.flower);
    }


    /**
     * Pace of the new segment is elapsed time times 1000 divided by the distance covered since the
     * previous call. For example, 300000 time units over 1000 distance units gives 300000, which
     * the later division by 1000 turns into 300.
     */
    public void playRunDataOfMarathon(long distance, long time) {
        // Used when distance has not grown, which avoids dividing by zero; this value is also
        // stored as lastSpeed.
        long speedCurrentKM = 5999L; // default value
        if (distance > lastDistance) {
            speedCurrentKM = (time - lastTime) * 1000 / (distance - lastDistance);
        }
        // A larger value means more time per distance. Above 105% of the last pace gives -1, and
        // below 95% gives 1. With lastSpeed 300000, a pace of 320000 exceeds 315000 and yields -1,
        // while 290000 stays within 285000..315000 and yields 0. The first segment always yields
        // 0.
        int flag = 0;
        if (lastSpeed == 0L) {
            flag = 0;
        } else if (speedCurrentKM > 105L * lastSpeed / 100) {
            flag = -1;
        } else if (speedCurrentKM < 95L * lastSpeed / 100) {
            flag = 1;
        }
        // Distance and both times are divided by 1000 to give the whole kilometres and seconds the
        // int overload expects; any fraction is truncated.
        playRunDataOfMarathon(mToneType, (int) (distance / 1000), (int) (time / 1000),
                (int) (speedCurrentKM / 1000), flag);

        // Stored only after playing, so that the next call measures just its own new segment.
        lastDistance = distance;
        lastTime = time;
        lastSpeed = speedCurrentKM;
    }

    /**
     * Copies the countdown clips and gives each a 1000 ms gap when there are several, or 4000 ms
     * when there is exactly one, as countdown_female has now.
     */
    public void playCounterDown() {
        int num[];
        int[] tempResIds = countdown_female;
        num = new int[tempResIds.length];
        long time[] = new long[num.length];

        for (int i = 0; i < num.length; ++i) {
            num[i] = tempResIds[i];
        }
        if (time.length > 1) {
            for (int i = 0; i < time.length; ++i) {
                time[i] = 1000;
            }
        } else {
            time[0] = 4000;
        }
        getSoundPlayer().playMultiSounds(num, time);
    }

    public void playStopRun() {
        getSoundPlayer().playSingleSound(R.raw.female_sport_finish);
    }

    public void playPauseRun() {
        getSoundPlayer().playSingleSound(R.raw.female_sport_pause);
    }

    public void playContinueRun() {
        getSoundPlayer().playSingleSound(R.raw.female_sport_continue);
    }


    /**
     * Acts only when the metronome is off, and uses the mDPM value set at that moment.
     */
    public void startMetronome() {
        if (!bUseMetronome) {
            bUseMetronome = true;
            runMetronome(mDPM);
        }
    }

    /**
     * Does nothing unless startMetronome was called before; otherwise it runs a zero period
     * through runMetronome, which marks the metronome as not working.
     */
    public void stopMetronome() {
        if (bUseMetronome) {
            bUseMetronome = false;
            runMetronome(0);
        }
    }

    public boolean isMetronomeWorking() {
        return bMetronomeWorking;
    }

    public boolean isUseMetronome() {
        return bUseMetronome;
    }

    public void setMetronomeDpm(int dpm) {
        mDPM = dpm;
    }

    public int getMetronomeDpm() {
        return mDPM;
    }

    /**
     * A dpm of 0 or less stops the beats with a zero period. Otherwise the period is 60000 / dpm
     * milliseconds using integer division, so 180 gives 333. If the step sound is not loaded yet,
     * playMetronome loads and starts it; otherwise only the period changes.
     */
    private void runMetronome(int dpm) {
        if (dpm <= 0) {
            getMetronome().setPeriod(0L);
            bMetronomeWorking = false;
        } else {
            bMetronomeWorking = true;
            int period = 60000 / dpm;
            if (getMetronome().isResourceLoaded()) {
                getMetronome().setPeriod(period);
            } else {
                getMetronome().playMetronome(R.raw.step, period);
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds and speaks each part followed by its unit
     * clip, after a leading female_have_sport clip. For example, 3725 gives have_sport, 1, hour,
     * 2, minute, 5, second. Returns null when hours reach 10000.
     */
    private ArrayList<Integer> getRunDurationList(int toneType, int second) {
        int hour, min, sec;
        sec = second % 60;
        min = second / 60;
        hour = min / 60;
        min = min % 60;
        if (min < 0 || hour >= 10000) {
            return null;
        }

        ArrayList<Integer> sounds = null;

        ArrayList<Integer> voices_hour = null;
        ArrayList<Integer> voices_min = null;
        ArrayList<Integer> voices_sec = null;

        if (hour > 0) {
            voices_hour = numberToVoiceMode1(toneType, hour);
        }

        // Zero minutes are skipped when there are hours, so 3600 speaks only the hour. With no
        // hours, minutes are always spoken, so 0 produces zero followed by the long minute clip.
        if (min != 0 || hour == 0) {
            voices_min = numberToVoiceMode1(toneType, min);
        }
        if (sec != 0) {
            voices_sec = numberToVoiceMode1(toneType, sec);
        }

        {
            if (voices_hour != null || voices_min != null || voices_sec != null) {
                sounds = new ArrayList<Integer>();

                sounds.add(R.raw.female_have_sport);
                if (voices_hour != null) {
                    sounds.addAll(voices_hour);
                    sounds.add(R.raw.female_hour);
                }
                if (voices_min != null) {
                    sounds.addAll(voices_min);
                    // female_minute is used when seconds follow; female_long_minute is used when
                    // the minutes end the phrase.
                    if (voices_sec != null) {
                        sounds.add(R.raw.female_minute);
                    } else {
                        sounds.add(R.raw.female_long_minute);
                    }
                }
                if (voices_sec != null) {
                    sounds.addAll(voices_sec);
                    sounds.add(R.raw.female_second);
                }

                if (voices_hour != null) {
                    voices_hour.clear();
                }
                if (voices_min != null) {
                    voices_min.clear();
                }
                if (voices_sec != null) {
                    voices_sec.clear();
                }
            }
        }
        return sounds;
    }

    /**
     * Speaks a decimal string: the integer part as a number, then a dot clip and the fraction
     * digit by digit, then km. For example, "3.25" gives have_sport, 3, dot, 2, 5, km. A comma is
     * accepted as the decimal separator. Integer.parseInt throws NumberFormatException if the
     * integer part is not a plain integer.
     */
    private ArrayList<Integer> getRunDistanceList(int toneType, String sDistance) {
        if (sDistance == null || sDistance.isEmpty()) {
            return null;
        }

        sDistance = sDistance.replace(',', '.');
        int iNumber;
        int iIndex = sDistance.indexOf(".");
        if (iIndex != -1) {
            iNumber = Integer.parseInt(sDistance.substring(0, iIndex));
        } else {
            iNumber = Integer.parseInt(sDistance);
        }

        // Without a dot, iIndex is -1 and the dot branch below is skipped, so only the integer
        // part is spoken. An integer part of 10000 or more makes voice1 null, which leaves the
        // number out.
        ArrayList<Integer> voice1 = numberToVoiceMode1(toneType, iNumber);
        ArrayList<Integer> voice2 = numberToVoiceMode2(toneType, sDistance.substring(iIndex + 1));

        ArrayList<Integer> sounds = new ArrayList<Integer>();

        {
            sounds.add(R.raw.female_have_sport);
            if (voice1 != null) {
                sounds.addAll(voice1);
            }
            if (iIndex != -1) {
                sounds.add(R.raw.female_dot);
                if (voice2 != null) {
                    sounds.addAll(voice2);
                }
            }
            sounds.add(R.raw.female_km);
            if (voice1 != null) {
                voice1.clear();
            }
            if (voice2 != null) {
                voice2.clear();
            }
        }

        return sounds;
    }

    /**
     * Joins the distance and duration phrases, replacing the duration's leading have_sport with
     * use_time. Returns null when either part is null.
     */
    private ArrayList<Integer> getRunScoreList(int toneType, String sDistance, int second) {
        ArrayList<Integer> voices_distance = getRunDistanceList(toneType, sDistance);
        ArrayList<Integer> voices_duration = getRunDurationList(toneType, second);

        ArrayList<Integer> sounds = null;
        if (voices_distance != null && voices_duration != null) {

            sounds = new ArrayList<Integer>();
            sounds.addAll(voices_distance);
            voices_duration.set(0, R.raw.female_use_time);
            sounds.addAll(voices_duration);

            if (voices_distance != null) {
                voices_distance.clear();
            }
            if (voices_duration != null) {
                voices_duration.clear();
            }
        } else {
            if (voices_distance != null) {
                voices_distance.clear();
            }
            if (voices_duration != null) {
                voices_duration.clear();
            }
        }

        return sounds;
    }

    /**
     * Appends consume, the calories as a number and kcal, then a rating clip. A positive flag adds
     * score_a, zero adds score_b and a negative flag adds nothing. Calories outside 0..9999 leave
     * the number out but keep both words.
     */
    private ArrayList<Integer> getRunScoreList(int toneType, String sDistance, int second,
                                               int calories, int flag) {
        ArrayList<Integer> sounds = getRunScoreList(toneType, sDistance, second);
        if (sounds == null) {
            return null;
        } else {
            int temp = R.raw.female_consume;
            sounds.add(temp);

            ArrayList<Integer> voices_calories = numberToVoiceMode1(toneType, calories);
            if (voices_calories != null) {
                sounds.addAll(voices_calories);
            }

            temp = R.raw.female_kcal;
            sounds.add(temp);

            if (flag > 0) {
                temp = R.raw.female_score_a;
            } else if (flag == 0) {
                temp = R.raw.female_score_b;
            }

            if (flag >= 0) {
                sounds.add(temp);
            }

            if (voices_calories != null) {
                voices_calories.clear();
            }
        }

        return sounds;
    }

    /**
     * Builds the distance, then the total time led by use_time, then the last-kilometre time led
     * by last_km, then one extra clip chosen by kilometre. Returns null when Km is 0 or less, or
     * when any part is null.
     */
    private ArrayList<Integer> getMarathonList(int toneType, int Km, int second, int second_km,
                                               int flag) { // flag: -1, slow; 0: mid; 1: fast
        if (Km <= 0) {
            return null;
        }
        ArrayList<Integer> voices_distance = getRunDistanceList(toneType, "" + Km);
        ArrayList<Integer> voices_duration = getRunDurationList(toneType, second);
        ArrayList<Integer> km_duration = getRunDurationList(toneType, second_km);

        ArrayList<Integer> sounds = null;

        if (voices_distance != null && voices_duration != null && km_duration != null) {

            // Pace clip used where extra_female holds SCORE_VOICE: a positive flag gives
            // female_incream_speed, 0 gives female_find_rhythm and a negative flag gives
            // female_reduce_speed.
            int evaluate = 0;
            int temp = 0;
            int[] extra = extra_female;
            int[] rand = random_female;
            if (flag > 0) {
                evaluate = R.raw.female_incream_speed;
            } else if (flag == 0) {
                evaluate = R.raw.female_find_rhythm;
            } else {
                evaluate = R.raw.female_reduce_speed;
            }

            sounds = new ArrayList<Integer>();
            sounds.addAll(voices_distance);

            voices_duration.set(0, R.raw.female_use_time);
            km_duration.set(0, R.raw.female_last_km);

            sounds.addAll(voices_duration);
            sounds.addAll(km_duration);

            // extra_female has 42 entries, so kilometres 1 to 42 each map to one entry; beyond
            // that, temp stays 0 and the temp > 0 check adds nothing. For example, Km 3 hits
            // SCORE_VOICE and plays the pace clip, and Km 2 hits 0 and plays a random clip.
            int num = Km - 1;
            if (num < extra.length) {
                temp = extra[num];
                if (temp == 0) {
                    // Random is seeded with the current time. nextInt may return a negative value,
                    // so a negative remainder is negated to bring the index into 0..length-1.
                    Random ran = new Random(System.currentTimeMillis());
                    int index = ran.nextInt() % rand.length;
                    if (index < 0) {
                        index = -index;
                    }
                    temp = rand[index];
                } else if (temp == -1) {
                    temp = evaluate;
                }
            }

            if (temp > 0) {
                sounds.add(temp);
            }

            if (voices_distance != null) {
                voices_distance.clear();
            }
            if (voices_duration != null) {
                voices_duration.clear();
            }
            if (km_duration != null) {
                km_duration.clear();
            }
        } else {
            if (voices_distance != null) {
                voices_distance.clear();
            }
            if (voices_duration != null) {
                voices_duration.clear();
            }
            if (km_duration != null) {
                km_duration.clear();
            }
        }

        return sounds;
    }

    /**
     * Each play method pairs every clip with its own gap from getTimeSpaceByRes, so the clip and
     * gap arrays have equal length; a null or empty list plays nothing.
     */
    public void playRunDuration(int toneType, int second) {
        ArrayList<Integer> sounds = getRunDurationList(toneType, second);

        if (sounds == null || sounds.size() == 0) {
            return;
        }

        getSoundPlayer().playMultiSounds(sounds, getTimeSpaceByRes(sounds));
        sounds.clear();
    }

    public void playRunScore(int toneType, long distance, final int second) {
        String sDistance = FormatUtil.formatDistance(distance);
        ArrayList<Integer> sounds = getRunScoreList(toneType, sDistance, second);
        if (sounds == null || sounds.size() == 0) {
            return;
        }
        getSoundPlayer().playMultiSounds(sounds, getTimeSpaceByRes(sounds));
        sounds.clear();
    }

    /**
     * Builds and plays the list on a worker thread through ThreadManager.executeOnSubThread2, with
     * female_sport_finish inserted at the front of the list.
     */
    public void playRunScore(final int toneType, final long distance, final int second,
                             final int calories, final int flag) {
        ThreadManager.executeOnSubThread2(new Runnable() {
            @Override
            public void run() {
                String sDistance = FormatUtil.formatDistance(distance);
                ArrayList<Integer> sounds = getRunScoreList(toneType, sDistance, second, calories, flag);
                if (sounds == null || sounds.size() == 0) {
                    return;
                }

                int temp = R.raw.female_sport_finish;
                sounds.add(0, temp);

                getSoundPlayer().playMultiSounds(sounds, getTimeSpaceByRes(sounds));
                sounds.clear();

            }
        });
    }

    /**
     * Expects Km in whole kilometres, second as total seconds and second_km as seconds for the
     * last kilometre; nothing plays when Km is below 1.
     */
    public void playRunDataOfMarathon(int toneType, int Km, int second, int second_km, int flag) {
        ArrayList<Integer> sounds = getMarathonList(toneType, Km, second, second_km, flag);
        if (sounds == null || sounds.size() == 0) {
            return;
        }
        getSoundPlayer().playMultiSounds(sounds, getTimeSpaceByRes(sounds));
        sounds.clear();
    }

    /**
     * The string from FormatUtil.formatDistance goes to getRunDistanceList, whose Integer.parseInt
     * accepts only digits before an optional '.' or ',' fraction.
     */
    public void playRunDistance(int toneType, long distance) {
        String sDistance = FormatUtil.formatDistance(distance);
        ArrayList<Integer> sounds = getRunDistanceList(toneType, sDistance);

        if (sounds == null || sounds.size() == 0) {
            return;
        }
        getSoundPlayer().playMultiSounds(sounds, getTimeSpaceByRes(sounds));
        sounds.clear();
    }

    /**
     * Returns null for a null or empty list; otherwise returns one gap per clip, in list order.
     */
    private long[] getTimeSpaceByRes(List<Integer> sounds) {
        long[] spaceTime = null;
        if (sounds != null && !sounds.isEmpty()) {
            spaceTime = new long[sounds.size()];
            for (int i = 0; i < spaceTime.length; ++i) {
                spaceTime[i] = getSoundPlayer().getTimeSpaceById(sounds.get(i));
            }
        }
        return spaceTime;
    }

    /**
     * Reads numbers from 0 to 9999 as digits with place units and returns null outside that range.
     * Numbers 10 to 19 taken as a whole start with the ten clip and omit the one, so 15 gives ten,
     * 5.
     */
    private ArrayList<Integer> numberToVoiceMode1(int toneType, int number) {
        ArrayList<Integer> sounds = null;
        if (number >= 10000 || number < 0) {
            return sounds;
        }

        int[] number_voice = numberVoice_female;
        int[] unit_voice = unit_female;

        sounds = new ArrayList<Integer>();
        {
            int index = 0;
            int lastIndex = -1;
            int value = 1000;
            int num = 0;

            if (number >= 10 && number <= 19) {
                sounds.add(unit_voice[2]);
                num = number % 10;
                if (num > 0) {
                    sounds.add(number_voice[num]);
                }
            } else {
                // num is the digit position (thousands..units), index the digit at that position
                while (num < 4) {
                    index = number / value;
                    number = number % value;
                    // do-while(false) lets break jump straight to the next position. Leading zeros
                    // are skipped, and a run of zeros after a nonzero digit is spoken once.
                    // Trailing zeros are never spoken, because the method returns once the
                    // remainder reaches 0. For example, 1005 gives 1, thousand, 0, 5, and 105
                    // gives 1, hundred, 0, 5.
                    do {
                        if (index == 0) {
                            if (lastIndex < 0) {
                                // Reached only when the whole number is 0, which is spoken as a
                                // single zero clip.
                                if (number == 0) {
                                    sounds.add(number_voice[index]);
                                    return sounds;
                                }
                                break;
                            }
                            if (lastIndex == 0) {
                                break;
                            }

                            sounds.add(number_voice[index]);
                            lastIndex = index;
                            break;
                        }
                        // A leading 2 with nothing after it, outside the tens place, uses
                        // female_chinese_two instead of the digit clip. So 2, 200 and 2000 use it,
                        // while 20, 25 and 250 use the normal digit.
                        if (index == 2 && lastIndex == -1 && num != 2 && number == 0) {
                            sounds.add(R.raw.female_chinese_two);
                        } else {
                            sounds.add(number_voice[index]);
                        }

                        // The units position (num 3) has no unit clip, so only the digit is added
                        // there.
                        if (num < 3) {
                            sounds.add(unit_voice[num]);
                        }
                        lastIndex = index;

                        if (number == 0)
                            return sounds;
                    } while (false);

                    num++;

                    value /= 10;
                }
            }
        }
        return sounds;
    }

    /**
     * Speaks each character as a digit, so "05" gives 0, 5. Returns null for a null or empty
     * string, or as soon as any character is not a digit.
     */
    private ArrayList<Integer> numberToVoiceMode2(int toneType, String sNumber) {
        if (sNumber == null || sNumber.isEmpty())
            return null;

        int[] number_voice = numberVoice_female;

        ArrayList<Integer> sounds = new ArrayList<Integer>();

        int iLen = sNumber.length();
        char c;
        for (int i = 0; i < iLen; ++i) {
            c = sNumber.charAt(i);
            if (c < '0' || c > '9') {
                sounds.clear();
                return null;
            }
            sounds.add(number_voice[c - '0']);
        }
        return sounds;
    }

}
