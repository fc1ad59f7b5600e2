package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.IManagerReport;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.models.ManagerReport;
import com.talvitix.chevrolet.objects.ImageModel;
import com.talvitix.chevrolet.utils.Constants;

/**
 * One page of the manager report: the form of a single entry with its photos. ManagerReportFragment
 * sets reportEntry and calls restoreData when the page becomes current, and saveData before it
 * moves away. Add puts a new entry through the parent; send posts the whole report.
 */
public class SingleManagerReportItem extends BaseFragment
{
	/**
	 * Photo positions of an entry, 0 to 3, one image view each.
	 */
	private static final int PHOTOS_PER_ENTRY = 4;

	public ManagerReport.ManagerReportEntry reportEntry;

	EditText locationEditText, titleEditText, descriptionEditText, suggestionsEditText, principalEditText;
	CheckBox isSureCheckBox, wasResolvedCheckBox;
	ImageView[] images = new ImageView[PHOTOS_PER_ENTRY];

	public static Fragment getInstance(ManagerReport.ManagerReportEntry entry)
	{
		SingleManagerReportItem item = new SingleManagerReportItem();
		Bundle args = new Bundle();
		args.putParcelable("reportEntry", entry);
		item.setArguments(args);
		return item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.single_manager_report_item, container, false);

		if (reportEntry == null)
		{
			reportEntry = getArguments().getParcelable("reportEntry");
		}

		locationEditText = (EditText) findViewById(R.id.locationEditText);
		titleEditText = (EditText) findViewById(R.id.titleEditText);
		descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
		suggestionsEditText = (EditText) findViewById(R.id.suggestionsEditText);
		principalEditText = (EditText) findViewById(R.id.principalEditText);
		isSureCheckBox = (CheckBox) findViewById(R.id.isSureCheckBox);
		wasResolvedCheckBox = (CheckBox) findViewById(R.id.wasResolvedCheckBox);

		images[0] = (ImageView) findViewById(R.id.image1);
		images[1] = (ImageView) findViewById(R.id.image2);
		images[2] = (ImageView) findViewById(R.id.image3);
		images[3] = (ImageView) findViewById(R.id.image4);
		for (int i = 0; i < PHOTOS_PER_ENTRY; i++)
		{
			final int position = i;
			images[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					saveData(false);
					createCapturePhotoSelectorForManagerReportEntry(reportEntry.entryId, position);
				}
			});
		}

		TextView addTextView = (TextView) findViewById(R.id.addTextView);
		addTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveData(false);
				((IManagerReport) getParentFragment()).add();
			}
		});

		TextView sendTextView = (TextView) findViewById(R.id.sendTextView);
		sendTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (saveData(true))
				{
					sendReport();
				}
			}
		});

		restoreData();
		return rootView;
	}

	/**
	 * Copies the form into reportEntry. With checkRequired, an entry without a title is refused:
	 * the field shows its error and false is returned.
	 */
	public boolean saveData(boolean checkRequired)
	{
		if (rootView == null || reportEntry == null)
		{
			return false;
		}

		reportEntry.Location = locationEditText.getText().toString();
		reportEntry.Title = titleEditText.getText().toString();
		reportEntry.Description = descriptionEditText.getText().toString();
		reportEntry.Suggestions = suggestionsEditText.getText().toString();
		reportEntry.PrincipalName = principalEditText.getText().toString();
		reportEntry.IsSure = isSureCheckBox.isChecked();
		reportEntry.WasResolved = wasResolvedCheckBox.isChecked();

		if (checkRequired && reportEntry.Title.length() == 0)
		{
			titleEditText.setError(getString(R.string.manager_report_missing_title));
			return false;
		}
		return true;
	}

	/**
	 * Fills the form and the photos from reportEntry.
	 */
	public void restoreData()
	{
		if (rootView == null || reportEntry == null)
		{
			return;
		}

		locationEditText.setText(reportEntry.Location);
		titleEditText.setText(reportEntry.Title);
		descriptionEditText.setText(reportEntry.Description);
		suggestionsEditText.setText(reportEntry.Suggestions);
		principalEditText.setText(reportEntry.PrincipalName);
		isSureCheckBox.setChecked(reportEntry.IsSure);
		wasResolvedCheckBox.setChecked(reportEntry.WasResolved);

		refreshImages();
	}

	/**
	 * An empty position shows the add-photo button; a taken photo shows the file, a gallery pick
	 * its content Uri.
	 */
	public void refreshImages()
	{
		if (rootView == null || reportEntry == null)
		{
			return;
		}

		ImageManager imageManager = ImageManager.getInstance();
		for (int i = 0; i < PHOTOS_PER_ENTRY; i++)
		{
			ImageModel image = imageManager.getImageByEntryIdAndPosition(reportEntry.entryId, i);
			if (image == null)
			{
				images[i].setImageResource(R.drawable.btn_add_photo);
			}
			else
			{
				GlideApp.with(this)
						.load(image.fromUri ? image.uri : image.path)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true)
						.into(images[i]);
			}
		}
	}

	/**
	 * Sends the report with every entry's photos. On success the photos are deleted and the
	 * report screen closes.
	 */
	private void sendReport()
	{
		displayDialog(R.string.loading);
		ServerManager.getInstance().sendManagerReport(new HttpCallback()
		{
			@Override
			public void callback(int code, String message, String data)
			{
				hideDialog();
				if (code == Constants.ServerCodes.SUCCESS)
				{
					ImageManager.getInstance().deleteAllFiles();
					Toast.makeText(getActivity(), R.string.manager_report_sent, Toast.LENGTH_LONG).show();
					getActivity().getSupportFragmentManager().popBackStack();
				}
				else
				{
					displayErrorDialog();
				}
			}
		});
	}

	@Override
	public boolean back()
	{
		return false;
	}

	@Override
	public void setHeaderTitle(String title)
	{

	}
}
