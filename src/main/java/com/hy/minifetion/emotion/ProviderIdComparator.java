/*
 * Orders EmotionProvider objects by ascending id, returning the difference of the two ids; for
 * example, ids 3 and 7 give -4, so id 3 sorts first.
 */
package com.hy.minifetion.emotion;

import java.util.Comparator;

/**
 * Comparator implements EmotionProvider Id comparation.
 */
final class ProviderIdComparator implements Comparator
{
    
    final EmotionParser owner;
    
    ProviderIdComparator(EmotionParser owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final int compare(Object a, Object b)
    {
        EmotionProvider providerA = (EmotionProvider) a;
        EmotionProvider providerB = (EmotionProvider) b;
        return providerA.getId() - providerB.getId();
    }
}
