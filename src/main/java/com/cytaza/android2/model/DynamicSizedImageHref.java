package com.cytaza.android2.model;

import com.google.common.base.Objects;
import com.cytaza.android2.model.vo.LinkDescriptor;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * An image link with down-sampled variants, keyed by their largest side in pixels. Stored as a
 * serialized column, and compared by value when a descriptor updates it.
 */
public class DynamicSizedImageHref implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _defaultHref;
    private final TreeMap<Integer, String> _downSamples = new TreeMap<Integer, String>();

    public DynamicSizedImageHref(final LinkDescriptor link) {
        _defaultHref = link.href;
        if (link.downSamplesDescriptor != null && link.downSamplesDescriptor.downSamples != null) {
            for (Map.Entry<Integer, String> sample : link.downSamplesDescriptor.downSamples.entrySet()) {
                if (sample.getKey() != null && sample.getValue() != null) {
                    _downSamples.put(sample.getKey(), sample.getValue());
                }
            }
        }
    }

    /**
     * The full-size image.
     */
    public String getDefaultHref() {
        return _defaultHref;
    }

    /**
     * The smallest down-sample whose size covers both sides, e.g. the 1024 sample for 800x600; the
     * full-size image when none is large enough or the size is unknown (0 or less).
     */
    public String getHrefForSize(final int width, final int height) {
        final int size = Math.max(width, height);
        if (size > 0) {
            final Map.Entry<Integer, String> sample = _downSamples.ceilingEntry(size);
            if (sample != null) {
                return sample.getValue();
            }
        }
        return _defaultHref;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof DynamicSizedImageHref)) {
            return false;
        }
        final DynamicSizedImageHref that = (DynamicSizedImageHref) o;
        return Objects.equal(_defaultHref, that._defaultHref) && _downSamples.equals(that._downSamples);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_defaultHref, _downSamples);
    }
}
