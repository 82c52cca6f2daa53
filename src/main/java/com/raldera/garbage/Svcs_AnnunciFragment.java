/*
 * Shows a web page of listings and lets the user compose a new listing with a photo, which is sent
 * by email. onCreateView loads the page URL from preferences when a network is available,
 * otherwise it shows a no-info panel; the floating button swaps the page for the form. Tapping the
 * photo frame creates a temporary JPEG, stores its paths in two fields and starts the camera, and
 * onActivityResult decodes a scaled copy into the form. The OK button validates the form and
 * passes it to SendEmail, while Cancel clears the form and deletes the photo file; the paths
 * survive recreation through onSaveInstanceState.
 */
package com.raldera.garbage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Svcs_AnnunciFragment extends Fragment {
	View frame_foto;
	Button btn_annunciOk;
	Button btn_annunciCancel;
	ImageView mImageView;
	Bitmap mImageBitmap;
	TextView frame_foto_hint;
	EditText annunci_title_text;
	EditText annunci_info_text;
	EditText annunci_phone_text;
	EditText annunci_mail_text;
	View InsertButtons;
	View InsertScroll;
	/**
	 * Set true only after a photo bitmap is placed in mImageView and reset by ClearForm;
	 * CheckAndSendEmail refuses to send while it is false.
	 */
	private boolean image_loaded = false;

	WebView mWebview ;
	TextView photo_date;

	FloatingActionButton fab_Insert;
	/**
	 * Both request codes equal 1; foto_onClick passes REQUEST_TAKE_PHOTO and onActivityResult
	 * checks against the same constant.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_TAKE_PHOTO = 1;

	View loadingPanel;
	View noinfoPanel;

	/**
	 * Holds "file:" plus the absolute path, a URI form that Uri.parse can read; an empty string
	 * means no photo file exists.
	 */
	String mCurrentPhotoPath = "";
	/**
	 * The plain filesystem path used for decoding, deletion and the mail attachment; empty when no
	 * photo file exists.
	 */
	String mCurrentFileAbsolutePath = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.fragment_svcs_annunci, container, false);

		// Recreated while the camera app was in front: the photo's paths come back from the saved state
		if (savedInstanceState != null) {
			// The empty default keeps the rule that an empty path means no photo, which ClearForm
			// and DeletePhoto test.
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath", "");
			mCurrentFileAbsolutePath = savedInstanceState.getString("mCurrentFileAbsolutePath", "");
		}

		frame_foto = rootView.findViewById(R.id.frame_svcs_foto);
		frame_foto.setOnClickListener(foto_OnClickListener);

		btn_annunciOk = (Button) rootView.findViewById(R.id.btn_annunci_ok);
		btn_annunciOk.setOnClickListener(btn_OnClickListener);
		btn_annunciCancel = (Button) rootView.findViewById(R.id.btn_annunci_cancel);
		btn_annunciCancel.setOnClickListener(btn_OnClickListener);

		mImageView = (ImageView)rootView.findViewById(R.id.svcs_annunci_image);
		frame_foto_hint = (TextView)rootView.findViewById(R.id.svcs_annunci_image_text);
		frame_foto_hint.setVisibility(View.VISIBLE);

		annunci_title_text = (EditText)rootView.findViewById(R.id.svcs_annunci_titolo);
		annunci_info_text = (EditText)rootView.findViewById(R.id.svcs_annunci_messaggio);
		annunci_phone_text = (EditText)rootView.findViewById(R.id.svcs_annunci_phone);
		annunci_mail_text = (EditText)rootView.findViewById(R.id.svcs_annunci_mail);
		photo_date = (TextView)rootView.findViewById(R.id.home_svcs_text_date);

		InsertScroll = rootView.findViewById(R.id.scroll_svcs_annunci);
		InsertButtons = rootView.findViewById(R.id.frame_btn_svcs_annunci);

		noinfoPanel = rootView.findViewById(R.id.svcs_annunci_read_webview_noinfo);
		mWebview  = (WebView)rootView.findViewById(R.id.svcs_annunci_read_webview);

		fab_Insert = (FloatingActionButton) rootView.findViewById(R.id.svcs_annunci_ins_req_fab);
		fab_Insert.setOnClickListener(fab_OnClickListener);

		loadingPanel = rootView.findViewById(R.id.svcs_annunci_read_webview_loading);

		// Connectivity is checked once, when the view is created, to choose between the listings
		// page and the no-info panel.
		if (ZoNet.isNetworkAvailable(getActivity()))
		{// siamo su rete
			WebSettings webSettings = mWebview.getSettings();
			//Set the web layout, matching to ease
			webSettings.setUseWideViewPort(true);
			// Aggiorna la vista web
			loadingPanel.setVisibility(View.VISIBLE);
			webSettings.setLoadWithOverviewMode(true);
			mWebview.setWebViewClient(new WebViewClient() {
				// On a load error the no-info URL from resources is loaded instead, and its
				// completion goes through onPageFinished like any other page.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					mWebview.loadUrl(getResources().getString(R.string.home_tab_url_noinfo_url));
				}
				// Runs for every finished load, including the fallback page, so the loading and
				// no-info panels are hidden and the button that opens the form appears.
				public void onPageFinished(WebView view, String url)
				{
					loadingPanel.setVisibility(View.GONE);
					noinfoPanel.setVisibility(View.GONE);
					mWebview.setVisibility(View.VISIBLE);
					fab_Insert.setVisibility(View.VISIBLE);
					super.onPageFinished(view, url);
				}
			});
			// The loading panel made visible above stays up until onPageFinished hides it.
			mWebview.loadUrl(ZoAppPreferences.getString("usr_home_market_page_url", getContext()));
			mWebview.requestFocus();	
		} else
		{// siamo off rete
			// Offline, the floating button stays hidden, so the form cannot be opened from this
			// screen.
			mWebview.setVisibility(View.GONE);
			fab_Insert.setVisibility(View.GONE);		
			loadingPanel.setVisibility(View.GONE);		
			noinfoPanel.setVisibility(View.VISIBLE);			
		}
		
		return rootView;
	}

	private View.OnClickListener foto_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			foto_onClick();
		}
	};

	/**
	 * One listener serves both form buttons; btn_onClick tells them apart by view id.
	 */
	private View.OnClickListener btn_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			btn_onClick(v.getId());
		}
	};

	private View.OnClickListener fab_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			fab_onClick(v.getId());
		}
	};

	public void foto_onClick()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Verifica l'esistenza di un component di ripresa
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Crea il nome del file foto
			File photoFile = null;
			try {
				// createImageFile also fills both path fields; if it throws, a toast is shown,
				// photoFile stays null and the camera is not started.
				photoFile = createImageFile();
			} catch (IOException ex) {
				Toast.makeText(getActivity(), "IOException", Toast.LENGTH_SHORT).show();
			}
			// Continua solo se e' stato creato un file
			if (photoFile != null) {
				Uri photoURI = null;
				// Below API 23 a file URI is passed; from API 23 on a content URI from
				// FileProvider, whose authority must match a provider declared by the app or
				// getUriForFile throws.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					photoURI = Uri.fromFile(photoFile);
				} else {
					photoURI = FileProvider.getUriForFile(
							getContext(),
							"com.raldera.garbage.android.fileprovider",
							photoFile);
				}
				// With EXTRA_OUTPUT the camera writes the full-size image into this file.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreateView, so a fragment recreated while the camera was open can still
		// find the photo.
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
		outState.putString("mCurrentFileAbsolutePath", mCurrentFileAbsolutePath);
	}

	/**
	 * With EXTRA_OUTPUT set, the image is read from the saved path rather than from data. The
	 * form is shown again (a recreated screen starts on the listings page) and the photo once the
	 * form is laid out. Any decoding error is only logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK)
		{
			// fab_onClick does not read its argument.
			fab_onClick(0);
			mImageView.post(new Runnable() {
				public void run() {
					try
					{
						// The plain path is used because BitmapFactory.decodeFile takes a
						// filesystem path, not a "file:" URI.
						ShowPhotoScaledInfo(mCurrentFileAbsolutePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void btn_onClick(int id_btn) {
		switch (id_btn) {
			case R.id.btn_annunci_ok:
				CheckAndSendEmail();
				break;
			case R.id.btn_annunci_cancel:
				ClearForm(true);
				break;
			default:
				// Any other id is shown as a number in a toast.
				Toast.makeText(getActivity(), String.valueOf(id_btn), Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * Only toggles visibility; the form keeps whatever it held before and the page is not
	 * reloaded.
	 */
	public void fab_onClick(int id_btn) {
		mWebview.setVisibility(View.GONE);
		fab_Insert.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.GONE);
		noinfoPanel.setVisibility(View.GONE);
		InsertScroll.setVisibility(View.VISIBLE);
		InsertButtons.setVisibility(View.VISIBLE);
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ITALIAN).format(new Date());
		// createTempFile appends a generated number and ".jpg" to this prefix, so two photos taken
		// in the same second still get distinct files.
		String imageFileName = "Garbage_" + date + "_";
		File storageDir = null;
		// Below API 23 the public Pictures folder is used; from API 23 on, the app's own external
		// Pictures folder.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		}
		// If the folder still does not exist after mkdirs, createTempFile throws and foto_onClick
		// shows its IOException toast.
		if (!storageDir.exists())
			storageDir.mkdirs();
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);
		mCurrentPhotoPath = "file:" + image.getAbsolutePath();
		mCurrentFileAbsolutePath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Expects a URI string such as mCurrentPhotoPath and loads the full-size bitmap through the
	 * ContentResolver; on failure image_loaded keeps its previous value.
	 */
	private void ShowPhotoInfo(String photoPath)
	{
		try {
			mImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(photoPath));
			mImageView.setImageBitmap(mImageBitmap);
			image_loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hint and date change even when loading failed.
		frame_foto_hint.setVisibility(View.INVISIBLE);
		photo_date.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN).format(new Date()));
	}
	private void ShowPhotoScaledInfo(String photoPath)
	{
		frame_foto_hint.setVisibility(View.INVISIBLE);
		// The date shown is the day the photo is displayed, in dd-MM-yyyy form, and this text
		// becomes part of the mail body.
		photo_date.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN).format(new Date()));
		// Get the dimensions of the View
		int targetW = mImageView.getWidth();
		int targetH = mImageView.getHeight();
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
		// allocated; they are -1 when the file cannot be decoded.
		BitmapFactory.decodeFile(photoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		// A photo smaller than the view in either dimension gives 0, which the decoder reads as 1.
		// A file that cannot be read returns with no image set and image_loaded left false.
		if (photoW <= 0 || photoH <= 0) {
			return;
		}
		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
		mImageView.setImageBitmap(bitmap);
		image_loaded = true;
	}

	/**
	 * Parsing the path as a Uri and taking getPath yields the same file for a plain path or a
	 * "file:" form; an empty path is skipped.
	 */
	private void DeletePhoto(String photoPath)
	{
		if (!photoPath.isEmpty()) {
			File file = new File(Uri.parse(photoPath).getPath());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Resets text fields, image, date placeholder and image_loaded. Cancel passes true to delete
	 * the photo file; SendEmail passes false, leaving the file on disk after its path was handed
	 * to the mail as an attachment.
	 */
	private void ClearForm(boolean delete_photo)
	{
		mImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_photo_camera_black_128dp));
		frame_foto_hint.setVisibility(View.VISIBLE);
		annunci_title_text.setText("");
		annunci_info_text.setText("");
		annunci_phone_text.setText("");
		annunci_mail_text.setText("");
		photo_date.setText(getActivity().getResources().getString(R.string.home_svcs_annunci_data));
		image_loaded = false;
		if (delete_photo) {if (!mCurrentFileAbsolutePath.isEmpty()) DeletePhoto(mCurrentFileAbsolutePath);}
		// Paths are cleared in both cases, so the next photo gets a new file.
		mCurrentPhotoPath = "";
		mCurrentFileAbsolutePath = "";
	}

	/**
	 * Checks, in this order: photo loaded, message, phone or mail, network, title; the first
	 * failure shows a non-cancelable dialog whose only button dismisses it. Example: with a photo
	 * and a message but both contacts empty, the contact dialog appears even if the title is also
	 * empty.
	 */
	private void CheckAndSendEmail()
	{
		AlertDialog.Builder builder;
		if (image_loaded) {
			if (!annunci_info_text.getText().toString().equals(""))
			{
				// Passes when at least one of phone or mail is non-empty.
				if (!annunci_phone_text.getText().toString().equals("") | !annunci_mail_text.getText().toString().equals(""))
				{
					if (ZoNet.isNetworkAvailable(getActivity()))
					{
						if (!annunci_title_text.getText().toString().equals("")) {
							SendEmail();
						}
						else
						{
							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(getResources().getString(R.string.app_name));
							builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_title));
							builder.setCancelable(false);
							builder.setIcon(R.drawable.ic_annunci_black_24dp);
							builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
							builder.show();
						}
					}
					else
					{
						builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getResources().getString(R.string.app_name));
						builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_net));
						builder.setCancelable(false);
						builder.setIcon(R.drawable.ic_wifi_black_24dp);
						builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
						builder.show();
					}
				} else
				{
					builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_ctc));
					builder.setCancelable(false);
					builder.setIcon(R.drawable.ic_phone_black_24dp);
					builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
					builder.show();
				}
			} else
			{
				builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.app_name));
				builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_info));
				builder.setCancelable(false);
				builder.setIcon(R.drawable.ic_edit_black_24dp);
				builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
				builder.show();
			}
		} else
		{
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(R.string.home_svcs_msg_no_photo));
			builder.setCancelable(false);
			builder.setIcon(R.drawable.ic_camera_alt_black_24dp);
			builder.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
			builder.show();
		}
	}

	/**
	 * Builds a ZoSendEmailTask from preferences and form values, attaches the photo, starts the
	 * task and clears the form right after execute returns.
	 */
	private void SendEmail()
	{
		ZoSendEmailTask send_mail = new ZoSendEmailTask();
		send_mail.activity = getActivity();
		send_mail.msg_title = getResources().getString(R.string.home_svcs_annunci_diag_send);
		// The account name and password come from preferences, and the same address is set as
		// sender.
		send_mail.mail = new ZoMail(ZoAppPreferences.getString("usr_city_notify_service_email",getActivity()), ZoAppPreferences.getString("usr_city_notify_service_email_pwd", getActivity()));
		send_mail.mail.set_from(ZoAppPreferences.getString("usr_city_notify_service_email",getActivity()));

		String mail_addr = getResources().getString(R.string.home_svcs_annunci_mail_addr);
		String[] atoArr = {mail_addr};

		send_mail.mail.set_to(atoArr);

		String city_name = ZoAppPreferences.getString("usr_city_name",getActivity());
		// The subject resource is formatted with the user's city name.
		String mail_title = getResources().getString(R.string.home_svcs_annunci_mail_title,city_name);
		send_mail.mail.set_subject(mail_title);

		// Body order: date, title, message, phone, mail, each preceded by its label resource.
		String mail_body = getResources().getString(R.string.home_svcs_msg_mail_sdate)+
							photo_date.getText().toString()+
							getResources().getString(R.string.home_svcs_msg_mail_annuncio_titolo)+
							annunci_title_text.getText().toString()+
							getResources().getString(R.string.home_svcs_msg_mail_info)+
							annunci_info_text.getText().toString()+
							getResources().getString(R.string.home_svcs_msg_mail_ctc_p) +
							annunci_phone_text.getText().toString()+
							getResources().getString(R.string.home_svcs_msg_mail_ctc_m)+
							annunci_mail_text.getText().toString();

		send_mail.mail.setBody(mail_body);

		// If adding the attachment throws, the exception is dropped and the task still runs,
		// without the photo.
		try {
			send_mail.mail.addAttachment(mCurrentFileAbsolutePath);
		} catch (Exception e) {
		}

		send_mail.execute();

		// The photo file is kept while its paths are cleared.
		ClearForm(false);
	}
}
