/*
 * Shows a flat mixed list in a RecyclerView: account headers, publication tiles and two kinds of
 * error row. getItemViewType maps each item's class to a code from 0 to 3, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts both the holder and the item on that
 * same code. The constructor injects four services from the application graph. Tapping a
 * publication makes it the current publication, stores the orientation and publication id in
 * preferences, and then navigates. Publication holders also listen for logo changes and reload the
 * logo through Glide on the UI thread.
 */
package com.cytaza.android2.preflightview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.preflight.MasterAccount;
import com.cytaza.android2.model.preflight.PreflightPublication;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

public class PreflightProjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public PreflightProjectsAdapter(Activity context, List<Object> items) {
		_context = context;
		_items = items;

		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// These codes must match getItemViewType. Codes 2 and 3 share the error layout and differ
		// only in the text bound later; any other code logs and returns null.
		switch (viewType) {
			case 0:
				return new AccountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_preflight_account, parent, false));
			case 1:
				return new PublicationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_preflight_project, parent, false));
			case 2:
			case 3:
				return new ErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_preflight_error, parent, false));
			default:
				DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown view type for recycler view");
				return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		// The item and the view type come from the same position, so the casts below line up as
		// long as this switch and getItemViewType use the same mapping.
		Object item = _items.get(position);

		switch (getItemViewType(position)) {
			case 0: {
				AccountViewHolder holder = (AccountViewHolder) vh;
				MasterAccount account = (MasterAccount) item;

				holder.accountView.setText(account.getTitle());
				break;
			}
			case 1: {
				PublicationViewHolder holder = (PublicationViewHolder) vh;
				final PreflightPublication publication = (PreflightPublication) item;

				holder.nameView.setText(publication.getTitle());
				// Each bind installs a new listener that captures this bind's publication, so a
				// recycled holder always acts on the item it currently shows.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainApplication.setPublication(publication.getEdsPublication());
						// Both preference writes finish before navigation starts.
						_preferencesService.setString(_PREFERENCES_ORIENTATION, _deviceUtils.getCurrentOrientation().toString());
						_preferencesService.setString(_PREFERENCES_PUBLICATION, publication.getId());
						PreflightNavigator.goToCollectionActivity(_context);
					}
				});
				holder.setPublication(publication);

				// A publication that is not marked recent is refreshed on every bind, including
				// rebinds after scrolling.
				if (!publication.isRecent()) {
					publication.refreshEdsPublication();
				}

				break;
			}
			case 2: {
				ErrorViewHolder holder = (ErrorViewHolder) vh;
				holder.descriptionView.setText(R.string.preflight_error_no_account);
				break;
			}
			case 3: {
				ErrorViewHolder holder = (ErrorViewHolder) vh;
				holder.descriptionView.setText(R.string.preflight_error_no_category);
				break;
			}
		}
	}

	@Override
	public int getItemCount() {
		return _items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// MasterAccount gives 0, PreflightPublication 1, NoAccountsError 2 and NoProjectsError 3.
		// Anything else is logged and falls back to 0, the account type. The fragment's span
		// lookup also calls this method.
		Object item = _items.get(position);
		if (item instanceof MasterAccount) {
			return 0;
		} else if (item instanceof PreflightPublication) {
			return 1;
		} else if (item instanceof NoAccountsError) {
			return 2;
		} else if (item instanceof NoProjectsError) {
			return 3;
		} else {
			DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown object in recycler view");
			return 0;
		}
	}

	/**
	 * Not static, because it uses the adapter's _context, _settingsService and _threadUtils.
	 */
	private class PublicationViewHolder extends RecyclerView.ViewHolder {

		public TextView nameView;
		public ImageView logoView;

		/**
		 * The publication currently bound; its logo signal is the one holding _logoChangedHandler.
		 */
		private PreflightPublication _publication;

		public PublicationViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.preflight_project_name);
			logoView = (ImageView) itemView.findViewById(R.id.preflight_project_logo);
		}

		private void setPublication(PreflightPublication publication) {
			// Removes the handler from the previous publication first, so a recycled holder stops
			// reacting to an item it no longer shows. The same handler instance is used
			// throughout, so remove matches add.
			if (_publication != null) {
				_publication.getLogoHrefChangedSignal().remove(_logoChangedHandler);
			}

			_publication = publication;
			_publication.getLogoHrefChangedSignal().add(_logoChangedHandler);

			// The placeholder appears at once. With no href, Glide.clear cancels any load still
			// pending from an earlier binding, so an old logo cannot replace the placeholder.
			logoView.setImageResource(R.drawable.publication_placeholder);
			if (_publication.getLogoHref() != null) {
				loadLogo();
			} else {
				Glide.clear(logoView);
			}
		}

		private void loadLogo() {
			// The load is skipped for a destroyed activity. Otherwise the href is turned into a
			// delivery URL, and SOURCE caches the original downloaded data on disk.
			if (!_context.isDestroyed()) {
				Glide.with(_context)
						.load(_settingsService.createDeliveryUrlOnUiThread(_publication.getLogoHref()))
						.fitCenter()
						.animate(R.anim.glide_fade_in)
						.placeholder(R.drawable.publication_placeholder)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(logoView);
			}
		}

		/**
		 * Null hrefs are ignored, leaving the current image in place. The publication is captured
		 * when the signal fires, and the posted load runs only if the holder still shows that same
		 * publication.
		 */
		private Signal.Handler<String> _logoChangedHandler = new Signal.Handler<String>() {
			@Override
			public void onDispatch(String logoHref) {
				if (logoHref != null) {
					final PreflightPublication publicationAtRequestTime = _publication;

					_threadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Skip if the holder was rebound to another publication meanwhile
							if (_publication == publicationAtRequestTime) {
								loadLogo();
							}
						}
					});
				}
			}
		};
	}

	private static class AccountViewHolder extends RecyclerView.ViewHolder {

		public TextView accountView;

		public AccountViewHolder(View itemView) {
			super(itemView);

			accountView = (TextView) itemView.findViewById(R.id.preflight_account_name);
		}
	}

	private static class ErrorViewHolder extends RecyclerView.ViewHolder {

		public TextView descriptionView;

		public ErrorViewHolder(View itemView) {
			super(itemView);

			descriptionView = (TextView) itemView.findViewById(R.id.preflight_error_description);
			// LinkMovementMethod makes links in the error strings clickable.
			descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Marker types with no state; only their class matters, selecting view type 2 or 3.
	 */
	static class NoAccountsError {
	}

	static class NoProjectsError {
	}

	/**
	 * Keys under which a tapped publication's id and the orientation are stored.
	 */
	private static final String _PREFERENCES_PUBLICATION = "PreflightPublication";
	private static final String _PREFERENCES_ORIENTATION = "PreflightOrientation";

	/**
	 * Set by the application graph in the constructor; they must stay non-private for the binding
	 * to assign them.
	 */
	@Inject ThreadUtils _threadUtils;
	@Inject DeviceUtils _deviceUtils;
	@Inject SettingsService _settingsService;
	@Inject PreferencesService _preferencesService;

	private Activity _context;
	private List<Object> _items;
}
