/*
 * Crash-report step that collects casualty and witness details in four lists and up to eight
 * circular photo thumbnails. onCreate builds four fixed item arrays, each wrapped in a
 * CrashDetailsAdapter. onCreateView attaches those adapters to four ListViews and routes all eight
 * photo slots through one shared click listener. onResume sets the header, then redraws every slot
 * from ImageManager paths. Typed details are flushed through each adapter's saveData both when
 * instance state is saved and in shouldProceed, so the adapters must already exist from onCreate
 * before either runs.
 */
package com.talvitix.chevrolet.fragments.crashreport;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.CrashDetailsAdapter;
import com.talvitix.chevrolet.fragments.CrashFlowBaseFragment;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.CrashAdapterListItem;
import com.talvitix.chevrolet.utils.Constants;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class CasualtyFragment extends CrashFlowBaseFragment
{
	/**
	 * Created once in onCreate rather than in onCreateView, so the same adapter instances are
	 * re-attached whenever the view hierarchy is rebuilt.
	 */
	CrashDetailsAdapter adapterOne;
	CrashDetailsAdapter adapterTwo;
	CrashDetailsAdapter adapterThree;
	CrashDetailsAdapter adapterFour;

	ListView listOne;
	ListView listTwo;
	ListView listThree;
	ListView listFour;

	Context mContext;

	/**
	 * Slots one to four map to the Injured image types and slots five to eight to the witness
	 * types, per the click listener and displayImages.
	 */
	ImageView imageOne;
	ImageView imageTwo;
	ImageView imageThree;
	ImageView imageFour;
	ImageView imageFive;
	ImageView imageSix;
	ImageView imageSeven;
	ImageView imageEight;

	/**
	 * Each dot is VISIBLE only while its matching slot has a non-empty image path, otherwise GONE.
	 */
	ImageView image1dot;
	ImageView image2dot;
	ImageView image3dot;
	ImageView image4dot;
	ImageView image5dot;
	ImageView image6dot;
	ImageView image7dot;
	ImageView image8dot;

	CrashAdapterListItem[] itemsOne;
	CrashAdapterListItem[] itemsTwo;
	CrashAdapterListItem[] itemsThree;
	CrashAdapterListItem[] itemsFour;

	@Override
	public void onSaveInstanceState ( Bundle outState )
	{
		// Saves every adapter; relies on onCreate having built them, since a null adapter field
		// would throw here.
		super.onSaveInstanceState( outState );
		adapterOne.saveData();
		adapterTwo.saveData();
		adapterThree.saveData();
		adapterFour.saveData();
	}



	@Override
	public void onCreate ( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Casualty rows; the witness rows in itemsThree reuse the same pid, address and phone
		// labels and differ only in the name label and their own distinct numbers (37..40 versus
		// 33..36).
		itemsOne = new CrashAdapterListItem[]{
				new CrashAdapterListItem( 1, R.string.casualty_name,
						1, true, "", 33, false ),
				new CrashAdapterListItem( 2, R.string.pid,
						1, true, "", 34, false ),
				new CrashAdapterListItem( 1, R.string.address,
						1, true, "", 35, false ),
				new CrashAdapterListItem( 2, R.string.phone,
						1, true, "", 36, false )
		};

		// getActivity() is non-null here because a fragment is attached before onCreate runs.
		adapterOne = new CrashDetailsAdapter( null, getActivity(), itemsOne );


		// Single free-text row built with the eight-argument constructor, which also passes a hint
		// string resource.
		itemsTwo = new CrashAdapterListItem[]{
				new CrashAdapterListItem( 1, R.string.more_casualty,
						3, true, "", 44, false,
						R.string.more_casualty_hint )
		};

		adapterTwo = new CrashDetailsAdapter( null, getActivity(), itemsTwo );


		itemsThree = new CrashAdapterListItem[]{
				new CrashAdapterListItem( 1, R.string.witness_name,
						1, true, "", 37, false ),
				new CrashAdapterListItem( 2, R.string.pid,
						1, true, "", 38, false ),
				new CrashAdapterListItem( 1, R.string.address,
						1, true, "", 39, false ),
				new CrashAdapterListItem( 2, R.string.phone,
						1, true, "", 40, false )
		};

		adapterThree = new CrashDetailsAdapter( null, getActivity(), itemsThree );

		itemsFour = new CrashAdapterListItem[]{
				new CrashAdapterListItem( 1, R.string.more_witness,
						3, true, "", 45, false,
						R.string.more_witness_hint )
		};

		adapterFour = new CrashDetailsAdapter( null, getActivity(), itemsFour );
	}



	@Override
	public void onResume ()
	{
		super.onResume();
		// Runs on every resume, so the title and thumbnails reflect any image captured while the
		// fragment was paused.
		this.setActionIndicator( 3 );
		setHeaderTitle( getString( R.string.casualty_and_witness ) );
		refreshImages();
	}


	@Override
	public View onCreateView ( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
	{
		// rootView is assigned before any findViewById lookup and is the view this method returns.
		rootView = inflater.inflate( R.layout.casualty_fragment, container, false );
		// Kept for the Glide calls in displayImages, which run from onResume after this method has
		// set it.
		mContext = getActivity();
		listOne = (ListView) findViewById( R.id.list1 );
		listOne.setAdapter( adapterOne );

		listTwo = (ListView) findViewById( R.id.list2 );
		listTwo.setAdapter( adapterTwo );

		listThree = (ListView) findViewById( R.id.list3 );
		listThree.setAdapter( adapterThree );

		listFour = (ListView) findViewById( R.id.list4 );
		listFour.setAdapter( adapterFour );

		imageOne = (ImageView) findViewById( R.id.image1 );
		// All eight slots share imagesOnclick, which tells them apart only by view id.
		imageOne.setOnClickListener( imagesOnclick );

		imageTwo = (ImageView) findViewById( R.id.image2 );
		imageTwo.setOnClickListener( imagesOnclick );

		imageThree = (ImageView) findViewById( R.id.image3 );
		imageThree.setOnClickListener( imagesOnclick );

		imageFour = (ImageView) findViewById( R.id.image4 );
		imageFour.setOnClickListener( imagesOnclick );

		imageFive = (ImageView) findViewById( R.id.image5 );
		imageFive.setOnClickListener( imagesOnclick );

		imageSix = (ImageView) findViewById( R.id.image6 );
		imageSix.setOnClickListener( imagesOnclick );

		imageSeven = (ImageView) findViewById( R.id.image7 );
		imageSeven.setOnClickListener( imagesOnclick );

		imageEight = (ImageView) findViewById( R.id.image8 );
		imageEight.setOnClickListener( imagesOnclick );

		// Dot indicators get no click listener; only their visibility is changed.
		image1dot = (ImageView) findViewById( R.id.image1dot );

		image2dot = (ImageView) findViewById( R.id.image2dot );

		image3dot = (ImageView) findViewById( R.id.image3dot );

		image4dot = (ImageView) findViewById( R.id.image4dot );

		image5dot = (ImageView) findViewById( R.id.image5dot );

		image6dot = (ImageView) findViewById( R.id.image6dot );

		image7dot = (ImageView) findViewById( R.id.image7dot );

		image8dot = (ImageView) findViewById( R.id.image8dot );

		refreshActionbar( 4 );

		hideSoftKeyboard( rootView );

		return rootView;
	}

	// Each photo slot opens the capture selector for its own image index (11..18)
	private View.OnClickListener imagesOnclick = new View.OnClickListener()
	{
		@Override
		public void onClick ( final View v )
		{
			// An id matching none of the eight branches falls through and does nothing.
			int id = v.getId();

			if ( id == R.id.image1 )
			{
				createCapturePhotoSelector( Constants.ImageTypes.Injured_1 );

			}
			else if ( id == R.id.image2 )
			{
				createCapturePhotoSelector( Constants.ImageTypes.Injured_2 );

			}
			else if ( id == R.id.image3 )
			{
				createCapturePhotoSelector( Constants.ImageTypes.Injured_3 );

			}
			else if ( id == R.id.image4 )
			{
				createCapturePhotoSelector( Constants.ImageTypes.Injured_4 );

			}
			else if ( id == R.id.image5 )
			{
				createCapturePhotoSelector( Constants.ImageTypes.witness_1 );

			}
			else if ( id == R.id.image6 )
			{
				createCapturePhotoSelector( Constants.ImageTypes.witness_2 );

			}
			else if ( id == R.id.image7 )
			{
				createCapturePhotoSelector( Constants.ImageTypes.witness_3 );

			}
			else if ( id == R.id.image8 )
			{
				createCapturePhotoSelector( Constants.ImageTypes.witness_4 );

			}
		}
	};



	/**
	 * Walks the eight slots in a fixed order, asking ImageManager for each path. A non-empty path
	 * is loaded circle-cropped with both disk and memory caching off, so a file replaced at the
	 * same path is read again instead of being served from cache. Example: a null or empty path
	 * for witness_2 shows btn_add_photo in imageSix and sets image6dot to GONE.
	 */
	private void displayImages ()
	{
		ImageManager imgManager = ImageManager.getInstance();
		String imagePath = imgManager.getImageToDisplay( Constants.ImageTypes.Injured_1 );

		// Null and empty paths are both treated as no photo.
		if ( imagePath != null && imagePath.length() > 0 )
		{
			GlideApp.with( mContext ).load( imagePath ).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
					.apply( RequestOptions.circleCropTransform() ).into( imageOne );

			image1dot.setVisibility( View.VISIBLE );

		}
		else
		{
			// Fallback drawable that doubles as the add-photo prompt; the slot stays clickable
			// either way.
			imageOne.setImageDrawable( getResources().getDrawable( R.drawable.btn_add_photo ) );

			image1dot.setVisibility( View.GONE );
		}

		imagePath = imgManager.getImageToDisplay( Constants.ImageTypes.Injured_2 );

		if ( imagePath != null && imagePath.length() > 0 )
		{
			GlideApp.with( mContext ).load( imagePath ).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
					.apply( RequestOptions.circleCropTransform() ).into( imageTwo );


			image2dot.setVisibility( View.VISIBLE );

		}
		else
		{
			imageTwo.setImageDrawable( getResources().getDrawable( R.drawable.btn_add_photo ) );

			image2dot.setVisibility( View.GONE );
		}

		imagePath = imgManager.getImageToDisplay( Constants.ImageTypes.Injured_3 );

		if ( imagePath != null && imagePath.length() > 0 )
		{
			GlideApp.with( mContext ).load( imagePath ).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
					.apply( RequestOptions.circleCropTransform() ).into( imageThree );

			image3dot.setVisibility( View.VISIBLE );

		}
		else
		{
			imageThree.setImageDrawable( getResources().getDrawable( R.drawable.btn_add_photo ) );

			image3dot.setVisibility( View.GONE );
		}

		imagePath = imgManager.getImageToDisplay( Constants.ImageTypes.Injured_4 );

		if ( imagePath != null && imagePath.length() > 0 )
		{
			GlideApp.with( mContext ).load( imagePath ).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
					.apply( RequestOptions.circleCropTransform() ).into( imageFour );

			image4dot.setVisibility( View.VISIBLE );

		}
		else
		{
			imageFour.setImageDrawable( getResources().getDrawable( R.drawable.btn_add_photo ) );

			image4dot.setVisibility( View.GONE );
		}

		imagePath = imgManager.getImageToDisplay( Constants.ImageTypes.witness_1 );

		if ( imagePath != null && imagePath.length() > 0 )
		{
			GlideApp.with( mContext ).load( imagePath ).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
					.apply( RequestOptions.circleCropTransform() ).into( imageFive );

			image5dot.setVisibility( View.VISIBLE );

		}
		else
		{
			imageFive.setImageDrawable( getResources().getDrawable( R.drawable.btn_add_photo ) );

			image5dot.setVisibility( View.GONE );
		}
		imagePath = imgManager.getImageToDisplay( Constants.ImageTypes.witness_2 );

		if ( imagePath != null && imagePath.length() > 0 )
		{
			GlideApp.with( mContext ).load( imagePath ).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
					.apply( RequestOptions.circleCropTransform() ).into( imageSix );

			image6dot.setVisibility( View.VISIBLE );

		}
		else
		{
			imageSix.setImageDrawable( getResources().getDrawable( R.drawable.btn_add_photo ) );

			image6dot.setVisibility( View.GONE );
		}


		imagePath = imgManager.getImageToDisplay( Constants.ImageTypes.witness_3 );

		if ( imagePath != null && imagePath.length() > 0 )
		{
			GlideApp.with( mContext ).load( imagePath ).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
					.apply( RequestOptions.circleCropTransform() ).into( imageSeven );

			image7dot.setVisibility( View.VISIBLE );

		}
		else
		{
			imageSeven.setImageDrawable( getResources().getDrawable( R.drawable.btn_add_photo ) );

			image7dot.setVisibility( View.GONE );
		}

		imagePath = imgManager.getImageToDisplay( Constants.ImageTypes.witness_4 );

		if ( imagePath != null && imagePath.length() > 0 )
		{
			GlideApp.with( mContext ).load( imagePath ).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache( true )
					.apply( RequestOptions.circleCropTransform() ).into( imageEight );

			image8dot.setVisibility( View.VISIBLE );

		}
		else
		{
			imageEight.setImageDrawable( getResources().getDrawable( R.drawable.btn_add_photo ) );

			image8dot.setVisibility( View.GONE );
		}
	}



	/**
	 * Only redraws thumbnails; list contents are left to the adapters.
	 */
	@Override
	public void refreshImages ()
	{
		displayImages();
	}



	/**
	 * Left empty: this screen does nothing when the side menu update hook is called.
	 */
	@Override
	public void UpdateSideMenu ()
	{

	}



	/**
	 * No permission request is made from this screen.
	 */
	@Override
	public void requestCameraPermission ()
	{

	}



	@Override
	public void openDrawer ()
	{
	}



	/**
	 * Flushes the same four adapters as onSaveInstanceState, then returns true unconditionally, so
	 * this step never blocks moving on, whatever the fields contain.
	 */
	@Override
	public boolean shouldProceed ()
	{
		adapterOne.saveData();
		adapterTwo.saveData();
		adapterThree.saveData();
		adapterFour.saveData();
		return true;
	}




	/**
	 * Ignores the enable flag; nothing on this screen depends on it.
	 */
	@Override
	public void enableMyCar ( final boolean enable )
	{

	}

	@Override
	public void saveSignature ()
	{

	}



	/**
	 * Always returns true.
	 */
	@Override
	public boolean back ()
	{
		return true;
	}

	@Override
	public void displayPermissionError ()
	{

	}

	/**
	 * Returns null, so any caller of this hook gets no location from this screen.
	 */
	@Override
	public Location getCurrentLocationLatLong ()
	{
		return null;
	}
}
