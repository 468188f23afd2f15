package com.meldelia.levelup.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks how far a class of the LevelUp SDK may be used outside of it.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
@LevelUpApi(contract = LevelUpApi.Contract.PUBLIC)
public @interface LevelUpApi {
    /**
     * @return the contract the annotated class keeps with its users.
     */
    Contract contract();

    /**
     * The contracts a class may keep.
     */
    enum Contract {
        /**
         * Used by the application itself; kept stable.
         */
        PUBLIC,

        /**
         * Used only within the SDK; may change at any time.
         */
        INTERNAL
    }
}
