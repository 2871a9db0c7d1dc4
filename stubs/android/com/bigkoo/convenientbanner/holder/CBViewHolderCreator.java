// Stand-in for the ConvenientBanner library's holder factory, written for this project from its callers.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new holder for each banner page.
 */
public interface CBViewHolderCreator<T> {
    Holder<T> createHolder();
}
