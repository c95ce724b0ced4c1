/*
 * Holds a page of child content items together with the total item count.
 */
package com.cytaza.android2.model.vo;

import java.util.List;

public class ElementsDescriptor extends EntityDescriptor {
    public Integer totalNumberOfItems                   = null;
    public List<ContentDescriptor> elements             = null;
}
