/*
 * Buys one product for a content element and records the entitlement. doWork asks the purchasing
 * service to buy the product and accepts only OK or ITEM_ALREADY_OWNED; for ITEM_ALREADY_OWNED it
 * looks up a stored receipt for the same product. It then adds the receipt to the entitlement
 * service, clears leftover non-entitlements only if that add succeeded, and refreshes entitlements
 * for the product. Failures the user should see raise an alert dialog on the activity's UI thread
 * before the exception is rethrown.
 */
package com.cytaza.android2.operation;

import android.app.AlertDialog;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.EntitlementException;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.purchasing.PurchasingService;
import com.cytaza.android2.purchasing.Receipt;
import com.cytaza.android2.utils.DpsActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class PurchaseOperation extends Operation<Void>
{
	/**
	 * The field is package-visible so the injector can set it; doWork fails fast if it is still
	 * null.
	 */
	@Inject
	PurchasingService _purchasingService;
	@Inject
	EntitlementService _entitlementService;
	private final ContentElement<?> _element;
	private final String _productId;
	private final DpsActivity _activity;

	protected PurchaseOperation(ContentElement element, String productId, DpsActivity activity)
	{
		super(true);

		this._element = element;
		this._productId = productId;
		this._activity = activity;
	}

	@Override
	protected void doWork() throws Throwable
	{
		if (this._purchasingService == null)
		{
			throw new IllegalStateException("Attempting to purchase without a purchasing service");
		}

		PurchasingService.PurchaseResponse response = this._purchasingService.purchase(this._activity, this._productId);

		if(response == null)
		{
			throw new IOException("Null purchase response");
		}
		// Any other response ends the operation with an IOException carrying the response name;
		// only BILLING_UNAVAILABLE also shows an alert.
		if(response.response != PurchasingService.Response.ITEM_ALREADY_OWNED &&
		   response.response != PurchasingService.Response.OK)
		{
			if (response.response == PurchasingService.Response.BILLING_UNAVAILABLE)
			{
				alert(MainApplication.getResourceString(2131230735));
			}
			throw new IOException(response.response.toString());
		}
		if(response.response == PurchasingService.Response.ITEM_ALREADY_OWNED)
		{
			DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Calling getReceipts()...");
			List<Receipt> receipts = _purchasingService.getReceipts();
			if (receipts != null)
			{
				// The first receipt whose productId matches wins; a null receipt list is treated
				// like no match.
				for (Receipt receipt : receipts)
				{
					if (this._productId.equals(receipt.productId))
					{
						response.receipt = receipt;
						DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", this._productId);
						break;
					}
				}
			}
			if (response.receipt == null)
			{
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", this._productId);
				alert(MainApplication.getResourceString(2131230743));
				throw new IOException(response.response.toString());
			}
		}

		boolean addReceiptSuceeded = false;
		try
		{
			this._entitlementService.addReceipt(response.receipt);
			addReceiptSuceeded = true;
		}
		catch(EntitlementException e)
		{
			switch(e.getErrorCode())
			{
				case INVALID_PURCHASE:
				case PROJECT_CONFIGURATION:
					alert(e.getUserFacingErrorMessage());
					break;
				default:
					alert(MainApplication.getResourceString(2131230739));
			}
			throw e;
		}
		catch(IOException e)
		{
			alert(MainApplication.getResourceString(2131230739));
			throw e;
		}
		finally
		{
			// Clearing runs only after a successful add, so a rejected receipt leaves the existing
			// non-entitlement data untouched.
			if(addReceiptSuceeded)
			{
				this._entitlementService.clearNonEntitlements();
			}
		}
		this._entitlementService.refreshEntitlements(Arrays.asList(new String[] { this._productId }));
	}

	@Override
	protected String getThreadDescription()
	{
		// For example, element ID "abc" and product "p1" give "abc - product#p1".
		return this._element.getId() + " - product#" + this._productId;
	}

	private void alert(final String message)
	{
		// Null messages are skipped, and the dialog is posted with runOnUiThread because Android
		// views must be built on the UI thread.
		if(message != null)
		{
			this._activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					new AlertDialog.Builder(PurchaseOperation.this._activity)
							.setMessage(message)
							.setPositiveButton(2131230744, null)
							.show();
				}
			});
		}
	}
}
