/*
 * A LinearLayoutManager with the default vertical, top-to-bottom orientation; it adds no behaviour
 * of its own.
 */
package com.ixnevo.flow.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The feed list's vertical layout.
 */
public class RelatedLinearLayoutManager extends LinearLayoutManager {

    public RelatedLinearLayoutManager(Context context) {
        super(context);
    }
}
