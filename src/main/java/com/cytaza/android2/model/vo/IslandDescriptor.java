/*
 * Places one island at integer top and left positions with a card type string.
 */
package com.cytaza.android2.model.vo;

public class IslandDescriptor {
    public Integer top                                  = null;
    public Integer left                                 = null;
    public String cardType                              = null;
}
