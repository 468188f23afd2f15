package com.meldelia.levelup.beacon;

import com.meldelia.levelup.core.annotation.LevelUpApi;
import com.meldelia.levelup.core.util.ExceptionUtil;

/**
 * Intents for the {@code beacon} package.
 */
@LevelUpApi(contract = LevelUpApi.Contract.PUBLIC)
public final class BeaconIntents {
    /**
     * {@code Intent#putExtra(String, String)} key with the {@code major} ID of a LevelUp beacon.
     */
    public static final String EXTRA_STRING_MAJOR_ID =
            "com.meldelia.levelup.beacon.intent.extra.MAJOR_ID";

    /**
     * {@code Intent#putExtra(String, String)} key with the {@code minor} ID of a LevelUp beacon.
     */
    public static final String EXTRA_STRING_MINOR_ID =
            "com.meldelia.levelup.beacon.intent.extra.MINOR_ID";

    /**
     * Action fired when a LevelUp beacon is discovered.
     *
     * @see {@link #EXTRA_STRING_MAJOR_ID}
     * @see {@link #EXTRA_STRING_MINOR_ID}
     */
    public static final String ACTION_BEACON_DISCOVERED =
            "com.meldelia.levelup.beacon.intent.action.BEACON_DISCOVERED";

    /**
     * Constructor to prevent instantiation.
     */
    private BeaconIntents() {
        // Throwing here means even reflective construction fails, so the class only ever serves as
        // a holder for its constants.
        throw ExceptionUtil.nonInstantiableClass(getClass());
    }
}
