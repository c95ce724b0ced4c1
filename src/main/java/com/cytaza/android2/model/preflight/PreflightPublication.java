/*
 * A serializable publication entry of a master account that lazily links to a stored Publication
 * through an unversioned reference. init, which runs after construction and again after
 * deserialization, injects dependencies, creates the logo-change signal and builds the refresh
 * task. getEdsPublication loads the reference once, or creates and saves a new Publication.
 * refreshEdsPublication queues at most one refresh at a time on the network executor; the refresh
 * reloads or checks the publication and signals when its logo href changes.
 */
package com.cytaza.android2.model.preflight;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.exceptions.OperationException;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.NetworkExecutor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * A publication entry of a preflight master account, backed by an
 * unversioned Publication reference.
 */
public class PreflightPublication
implements Serializable, Comparable<PreflightPublication> {

	/**
	 * {@code default}
	 */
	private static final long serialVersionUID = 1L;

	private String _id;
	private String _title;
	private String _name;
	private String _href;
	/**
	 * Injected in init; it is not part of the serialized form.
	 */
	@Inject NetworkExecutor _netExecutor;
	private SignalFactory.SignalImpl<String> _logoHrefChanged = null;
	@Inject	EntityFactory _entityFactory;
	@Inject static SignalFactory _signalFactory;
	private ArrayList<String> _permissions = null;
	/**
	 * Becomes true only after the first refresh attempt finishes, whether it succeeded or failed.
	 */
	private AtomicBoolean _isRecent = new AtomicBoolean(false);
	/**
	 * Also used as the monitor that guards loading and updating _edsPublication.
	 */
	private AtomicBoolean _hasLoadedEdsPublication = new AtomicBoolean(false);
	private AtomicBoolean _isEdsPublicationUpdating = new AtomicBoolean(false);
	private UnversionedReference<Publication> _edsPublication = null;
	private Runnable _updateEdsPublicationRunnable;
	

	public PreflightPublication(String id, String title, String name, String href, ArrayList<String> permissions) {
		this._id = id;
		this._title = title;
		this._name = name;
		
		// Fall back to a default href derived from the id
		if(href != null) {
			this._href = href;
		}
		else {
			// For example, id "abc" gives "/publication/abc".
			this._href = "/publication/" + id;
		}
		
		this._permissions = permissions;
		init();
	}

	private void init() {
		// Needs the application graph to be ready; injection fills _netExecutor and
		// _entityFactory.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		// Depends on the static _signalFactory already having been injected.
		_logoHrefChanged = _signalFactory.createSignal();
		// Recreated because deserialization skips the field initializers of this Serializable
		// class and would leave these fields null.
		_isRecent = new AtomicBoolean(false);
		_hasLoadedEdsPublication = new AtomicBoolean(false);
		_isEdsPublicationUpdating = new AtomicBoolean(false);
		
		_updateEdsPublicationRunnable = new Runnable() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void run() {
				// getEdsPublication may do the one-time database load on this executor thread.
				Publication oldPublication = getEdsPublication().getCurrent();
				Operation op;
				// A shell publication is fetched in full; otherwise only an update check is made.
				if (oldPublication.isShell()) {
					op = oldPublication.refresh();
				} else {
					op = getEdsPublication().checkForUpdate();
				}

				try {
					// Blocks this network thread until the operation ends.
					op.waitForCompletion();
					if (op.getState() == OperationState.COMPLETED) {
						// Same monitor as getEdsPublication, so readers never see the reference
						// while it is being updated.
						synchronized (_hasLoadedEdsPublication) {
							getEdsPublication().update(false);
							Publication updatedPublication = getEdsPublication().getCurrent();
							// Objects.equals treats two null hrefs as equal, so no signal is sent
							// in that case.
							if (!Objects.equals(oldPublication.getLogoHref(), updatedPublication.getLogoHref())) {
								_logoHrefChanged.dispatch(updatedPublication.getLogoHref());
							}
						}
					}
				} catch (OperationException | InterruptedException e) {
					DpsLog.d(DpsLogCategory.OPERATIONS, "Failed to update Publication");
				} finally {
					// Cleared even on failure so that a later refreshEdsPublication call can queue
					// the task again.
					_isEdsPublicationUpdating.set(false);
					_isRecent.set(true);
				}
			}
		};

	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The order here must match readObject exactly; the leading long is read back and thrown
		// away.
		out.writeLong(serialVersionUID);
		out.writeObject(_id);
		out.writeObject(_title);
		out.writeObject(_name);
		out.writeObject(_href);
		// Only these five values are saved; injected services, the signal and the loaded reference
		// are rebuilt by init or loaded again lazily.
		out.writeObject(_permissions);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.readLong();
		_id = (String) in.readObject();
		_title = (String) in.readObject();
		_name = (String) in.readObject();
		_href = (String) in.readObject();
		_permissions = (ArrayList<String>) in.readObject();
		// A deserialized copy gets fresh flags, so its Publication is loaded again on first
		// access.
		init();
	}
	
	@Override
	public int compareTo(PreflightPublication another) {
		// Case-insensitive; a null title throws NullPointerException.
		return _title.compareToIgnoreCase(another._title); 
	}

	public String getId() {
		return _id;
	}

	public String getTitle() {
		return _title;
	}

	public String getLogoHref() {
		// Triggers the one-time load if it has not happened yet.
		Publication pub = getEdsPublication().getCurrent();
		return pub.getLogoHref();
	}

	public ArrayList<String> getPermissions() {
		return _permissions;
	}

	public Signal<String> getLogoHrefChangedSignal() {
		return _logoHrefChanged;
	}

	public boolean isRecent() {
		return _isRecent.get();
	}

	public UnversionedReference<Publication> getEdsPublication() {
		synchronized (_hasLoadedEdsPublication) {
			// This is a one-time load
			if (_hasLoadedEdsPublication.compareAndSet(false, true)) {
				// For example, id "abc" gives the key "urn:abc".
				String projectId = "urn:" + _id;
				synchronized (UnversionedReference.DATABASE_LOCK) {
					try {
						// On SQLException the field stays null, and a new Publication is created
						// below.
						_edsPublication = UnversionedReference.getDao().queryForId(projectId);
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load unversioned Publication reference from database");
					}
				}
				if (_edsPublication == null) {
					Publication publication = _entityFactory.createPublication(_id, _href);
					// Saved in the background, so the returned reference may be used before its
					// row is written.
					publication.backgroundPersist();
					_edsPublication = publication.getPublication();
				}
			}
		}

		return _edsPublication;
	}

	public void refreshEdsPublication() {
		// compareAndSet ensures that only one refresh is queued or running at a time; other calls
		// do nothing until the running task clears the flag.
		if (_isEdsPublicationUpdating.compareAndSet(false, true)) {
			_netExecutor.execute(_updateEdsPublicationRunnable);
		}
	}
}
