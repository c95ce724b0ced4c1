/*
 * One drawer row view. Binding sets its text and selection colour according to the menu item's
 * type, and a click posts a callback that hands the bound item to the activity. Its ThreadUtils is
 * injected from the application graph during construction. Sign-in rows also subscribe to the
 * authentication model so that their label switches between sign in and sign out when "isSignedIn"
 * changes.
 */
package com.cytaza.android2.collectionview.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

public class DrawerItemHolder extends RecyclerView.ViewHolder  {
    private Selector<CollectionElement> _selector;
    private CollectionActivity _activity;
    private DrawerMenuItem _menuItem;
    private Runnable _navTo;
    /**
     * Lets select and deselect repaint only on a change. It starts false, so deselecting a fresh
     * holder keeps the background from the layout.
     */
    private boolean _isSelected = false;
    @Inject ThreadUtils _threadUtils;
    /**
     * Registered on the authentication model when a sign-in row is bound. It checks the item type
     * when dispatched because the holder may since have been rebound to another row. The new value
     * must be a Boolean, and the text is set on the UI thread.
     */
    Signal.Handler<List<PropertyChange<AuthenticationModel>>>
      _authchangeSignal = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            for (PropertyChange<AuthenticationModel> change: data) {
                if (change.getPropertyName().equals("isSignedIn")) {
                    if (_menuItem.type.equals(DrawerMenuItem.ItemType.SIGN_IN)) {

                        final boolean signedIn = ((Boolean) change.getNewValue()).booleanValue();

                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (signedIn) {
                                    ((TextView) itemView).setText(itemView.getContext().getResources().getText(R.string.drawer_sign_out));
                                } else {
                                    ((TextView) itemView).setText(itemView.getContext().getResources().getText(R.string.drawer_sign_in));
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    public DrawerItemHolder (View view, Selector<CollectionElement> selector, CollectionActivity activity) {
        super(view);
        this._selector = selector;
        this._activity = activity;
        // Injection happens here so _threadUtils is set before the sign-in handler can use it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Each bind replaces the item and the click callback. The callback reads _menuItem when it
     * runs, so a click posted before a rebind reports the newer item.
     */
    public void bindMenuItem(DrawerMenuItem menuItem) {
        this._menuItem = menuItem;

        this._navTo = new Runnable() {
            @Override
            public void run() {
                _activity.onDrawerItemSelected(_menuItem);


            }
        };

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers navigation until the click event has finished.
                itemView.post(_navTo);
            }
        });
        switch(menuItem.type) {
            case COLLECTION_ELEMENT:
                // A null element leaves the text and colour from the previous binding in place.
                CollectionElement element = (CollectionElement)menuItem.extra;
                if (element != null) {
                    ((TextView) itemView).setText(getContentElementText(element.getContentElement()));
                    if (_selector.isSelected(element)) {
                        this.select();
                    } else {
                        this.deselect();
                    }
                }
                break;
            case SIGN_IN:
                AuthenticationModel authModel = (AuthenticationModel)menuItem.extra;

                // Show the correct text depending on if signed in
                if (authModel.isSignedIn()) {
                    ((TextView)itemView).setText(itemView.getResources().getText(R.string.drawer_sign_out));
                } else {
                    ((TextView)itemView).setText(itemView.getResources().getText(R.string.drawer_sign_in));
                }

                // Adds the handler again on every bind of a sign-in row.
                authModel.getChangedSignal().add(_authchangeSignal);
                this.deselect();
                break;
            case SETTINGS:
                ((TextView)itemView).setText(itemView.getResources().getText(R.string.drawer_settings));
                this.deselect();
                break;
            case TEST_ACTIVITY:
                ((TextView) itemView).setText("Test Activity");
                this.deselect();
                break;
            case MY_PROJECTS:
                this.deselect();
                break;
            // Branding and divider rows land here. setOnClickListener above makes the view
            // clickable, so this turns that off.
            default:
                this.itemView.setClickable(false);
        }

    }

    /**
     * Falls back from the short title to the title, then to a generic label for the content type,
     * and finally to an empty string. Example: an empty short title with title "Spring" gives
     * "Spring".
     */
    private String getContentElementText(ContentElement content) {
        if (content.getShortTitle() != null && !content.getShortTitle().isEmpty()) {
            return content.getShortTitle();
        } else if (content.getTitle() != null && !content.getTitle().isEmpty()) {
            return content.getTitle();
        } else if (content instanceof Article) {
            return itemView.getResources().getText(R.string.drawer_nav_title).toString();
        } else if (content instanceof Collection) {
            return itemView.getResources().getText(R.string.drawer_nav_collection).toString();
        } else {
            return "";
        }
    }

    /**
     * Selected rows use teal500; deselect restores teal400.
     */
    public void select() {
        if (!this._isSelected) {
            this._isSelected = true;
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.teal500));
        }
    }

    public void deselect() {
        if (this._isSelected) {
            this._isSelected = false;
            int color = itemView.getResources().getColor(R.color.teal400);
            itemView.setBackgroundColor(color);
        }
    }
}
