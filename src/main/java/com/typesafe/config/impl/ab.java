package com.typesafe.config.impl;

import java.util.Collection;

/**
 * The wildcard return type lets implementers return collections of any AbstractConfigValue
 * subtype.
 */
interface ab {

    /**
     * @return the contained {@link AbstractConfigValue}s
     */
    Collection<? extends AbstractConfigValue> a();

}
