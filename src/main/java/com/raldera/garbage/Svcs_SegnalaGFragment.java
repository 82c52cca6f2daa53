/*
 * Runs a report form where the user takes a photo with an external camera app, writes a message
 * and a phone number, and sends it all by mail with the date, time and the host activity's
 * position. A tap on the photo frame creates an empty JPEG file and hands its Uri to the camera.
 * When the camera returns OK, the saved path is decoded into a downsampled preview, and the date,
 * time and coordinate labels are filled in. The OK button runs the checks in CheckAndSendEmail and
 * then SendEmail, which reads the labels and fields back into the mail body and attaches the file;
 * Cancel clears the form and deletes the file. The two path fields and image_loaded are the state
 * these steps share, and the path fields survive recreation through the saved instance state.
 */
package com.raldera.garbage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Svcs_SegnalaGFragment extends Fragment {

	static final int REQUEST_TAKE_PHOTO = 1;
	/**
	 * Compared in onActivityResult while the camera is started with REQUEST_TAKE_PHOTO; the result
	 * is recognised only because both are 1.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;

	Button btnSegnalaOk;
	Button btnSegnalaCancel;
	Bitmap mImageBitmap;
	View frame_foto;

	EditText segnala_info_text;
	EditText segnala_phone_text;

	ImageView mImageView;
	TextView frame_foto_hint;

	TextView photo_time;
	TextView photo_date;
	TextView photo_position_lat;
	TextView photo_position_lon;

	/**
	 * True only after a photo was decoded into mImageView; CheckAndSendEmail refuses to send while
	 * it is false, and ClearForm resets it.
	 */
	private boolean image_loaded = false;

	/**
	 * Same photo file as mCurrentFileAbsolutePath but in file: form; both are empty when no photo
	 * file exists, and both go into the saved instance state.
	 */
	String mCurrentPhotoPath = "";
	/**
	 * Bare absolute path used to decode the preview, attach the photo and delete it; an empty
	 * value means there is no file to delete.
	 */
	String mCurrentFileAbsolutePath = "";

	public Svcs_SegnalaGFragment() {	}

	/**
	 * Inflates the form, restores the photo paths saved before a recreation, and wires both
	 * buttons and the photo frame to their listeners; the photo hint starts visible because no
	 * photo is shown yet.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rv = inflater.inflate(R.layout.fragment_svcs_segnala, container, false);

		// Recreated while the camera app was in front: the photo's paths come back from the saved state
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath", "");
			mCurrentFileAbsolutePath = savedInstanceState.getString("mCurrentFileAbsolutePath", "");
		}

		// prende i controlli nel frame
		frame_foto = rv.findViewById(R.id.frame_svcs_foto);

		// setta il click listener
		frame_foto.setOnClickListener(foto_OnClickListener);

		// prende il bottone ok
		btnSegnalaOk = (Button) rv.findViewById(R.id.btn_segnala_ok);
		btnSegnalaOk.setOnClickListener(btn_OnClickListener);

		// prende il bottone cancel
		btnSegnalaCancel = (Button) rv.findViewById(R.id.btn_segnala_cancel);
		btnSegnalaCancel.setOnClickListener(btn_OnClickListener);

		// prende l'immagine da scattare
		mImageView = (ImageView)rv.findViewById(R.id.svcs_segnala_image);

		// prende il testo associato all'immagine
		frame_foto_hint=(TextView)rv.findViewById(R.id.svcs_segnala_image_text);
		frame_foto_hint.setVisibility(View.VISIBLE);

		// messaggio di segnalazione
		segnala_info_text=(EditText)rv.findViewById(R.id.svcs_segnala_messaggio);

		// contatto principale
		segnala_phone_text=(EditText)rv.findViewById(R.id.svcs_segnala_phone);

		// dettagli immagine
		photo_time = (TextView)rv.findViewById(R.id.home_svcs_text_ora);
		photo_date = (TextView)rv.findViewById(R.id.home_svcs_text_date);
		photo_position_lat = (TextView)rv.findViewById(R.id.home_svcs_text_position_lat);
		photo_position_lon = (TextView)rv.findViewById(R.id.home_svcs_text_position_lon);

		return rv;
	}

	/**
	 * Starts the camera only if some app can handle ACTION_IMAGE_CAPTURE, otherwise the tap does
	 * nothing; the file is created first so the camera writes the full photo into it through
	 * EXTRA_OUTPUT.
	 */
	public void foto_onClick(){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Verifica che esista un'applicazione fotocamera in grado di gestire la richiesta
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// crea l'user-ready file per la foto scattata
			File photoFile = null;
			// On IOException a toast is shown and photoFile stays null, so no camera is started.
			try {photoFile = createImageFile();}
			catch (IOException ex) {Toast.makeText(getActivity(), "IOException", Toast.LENGTH_SHORT).show();}

			// se il file foto esiste... chiama l'app per scattare la foto
			if (photoFile != null){
				Uri photo_uri_for_file;
				// Below Android M a file: Uri of the file is passed directly; from M on a content:
				// Uri comes from FileProvider, whose authority string has to match the provider
				// the app declares.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {photo_uri_for_file = Uri.fromFile(photoFile);}
				else {photo_uri_for_file = FileProvider.getUriForFile(this.getContext(),"com.raldera.garbage.android.fileprovider",photoFile);}
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri_for_file);
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	private View.OnClickListener foto_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {foto_onClick();}};

	/**
	 * Keeps the photo paths across a recreation, which can happen while the camera app is in
	 * front; without them onActivityResult would decode an empty path.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
		outState.putString("mCurrentFileAbsolutePath", mCurrentFileAbsolutePath);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as the user backing out of the camera, leaves the form unchanged;
		// the empty file made for the photo is not deleted here, only by Cancel or a later
		// ClearForm(true).
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			// Shown once the view is laid out: after a recreation the result comes before layout.
			mImageView.post(new Runnable() {
				public void run() {
					try{
						// Any failure is only printed, and the form stays without a photo.
						ShowPhotoScaledInfo(mCurrentFileAbsolutePath);
					}catch (Exception e){e.printStackTrace();}
				}});
		}
	}

	/**
	 * Dispatches by view id; the default branch only shows the unknown id as a toast.
	 */
	public void btn_onClick(int _id) {

		switch(_id){
			case R.id.btn_segnala_ok:
				CheckAndSendEmail();
				break;

			case R.id.btn_segnala_cancel:
				ClearForm(true);
				break;

			default:
				Toast.makeText(getActivity(), String.valueOf(_id), Toast.LENGTH_SHORT).show();
				break;
		}

	}

	private View.OnClickListener btn_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {btn_onClick(v.getId());}};

	/**
	 * Creates an empty JPEG named Garbage_ plus a yyyyMMdd_HHmmss stamp, an underscore and a
	 * number that File.createTempFile adds to keep it unique, and stores its path in both path
	 * fields as a side effect, so foto_onClick and onActivityResult work on the same file.
	 */
	private File createImageFile() throws IOException {
		// Crea l'immagine con prefisso "Garbage_data_ora_" ed estensione ".jpg"
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ITALIAN).format(new Date());
		String imageFileName = "Garbage" + "_" + timeStamp + "_";

		File storageDir;
		// Below Android M the shared public Pictures folder is used; from M on the app's own
		// external Pictures folder.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);}
		else {storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);}

		// The mkdirs result is not checked; if the folder still does not exist, createTempFile
		// throws IOException, which foto_onClick turns into a toast.
		if(!storageDir.exists()){storageDir.mkdirs();}

		File image_File = File.createTempFile(imageFileName,".jpg",storageDir);
		// For example /p/a.jpg is stored here as file:/p/a.jpg, while the next field keeps
		// /p/a.jpg.
		mCurrentPhotoPath = "file:" + image_File.getAbsolutePath();
		mCurrentFileAbsolutePath = image_File.getAbsolutePath();
		return image_File;
	}

	private void ShowPhotoInfo(String pathphoto){
		String CurrentLat = Location.convert(((HomeServiceDetailActivity)getActivity()).CurrentLocation.getLatitude(), Location.FORMAT_DEGREES);
		String CurrentLon = Location.convert(((HomeServiceDetailActivity)getActivity()).CurrentLocation.getLongitude(), Location.FORMAT_DEGREES);
		try {
			mImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(pathphoto));
			mImageView.setImageBitmap(mImageBitmap);
			image_loaded = true;
		} catch (Exception e) {e.printStackTrace();}
		// nasconde il frame con l'icona e le parole
		frame_foto_hint.setVisibility(View.INVISIBLE);

		photo_date.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN).format(new Date()));
		photo_time.setText(new SimpleDateFormat("HH:mm:ss", Locale.ITALIAN).format(new Date()));
		photo_position_lat.setText(getActivity().getResources().getString(R.string.home_svcs_segnala_lat_format, CurrentLat));
		photo_position_lon.setText(getActivity().getResources().getString(R.string.home_svcs_segnala_lon_format, CurrentLon));
	}

	/**
	 * Shows a downsampled copy sized to the ImageView. A 4000x3000 photo in an 800x600 view gives
	 * min(5,5)=5, which the decoder may round down to a power of two, 4. If the photo is smaller
	 * than the view on either side, the factor is 0 and the photo is shown at full size; a file
	 * that cannot be read shows nothing and image_loaded keeps its old value.
	 */
	private void ShowPhotoScaledInfo(String pathphoto){
	    // nasconde il frame con l'icona e le parole
		frame_foto_hint.setVisibility(View.INVISIBLE);
	    // setta ora e data
	    photo_date.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN).format(new Date()));
	    photo_time.setText(new SimpleDateFormat("HH:mm:ss", Locale.ITALIAN).format(new Date()));
	    // fa l'update della posizione
	    UpdateCurrentPosition();

		// Get the dimensions of the View
		int targetW = mImageView.getWidth();
		int targetH = mImageView.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the size is read and no pixels are allocated; when the file
		// cannot be decoded, outWidth and outHeight come back not positive, which the check below
		// relies on.
		BitmapFactory.decodeFile(pathphoto, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determina il fattore di scala
		int scaleFactor = Math.min(photoW/targetW,photoH/targetH);

		// Se la foto è stata letta applica il fattore di resize in scrittura (0 vale come 1)
		if(photoW > 0 && photoH > 0){
			// decode con resize
			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = scaleFactor;
			bmOptions.inPurgeable = true;
			Bitmap scaledBitmap = BitmapFactory.decodeFile(pathphoto, bmOptions);

			mImageView.setImageBitmap(scaledBitmap);

			image_loaded = true;
		}
	}

	/**
	 * Accepts a bare path or a file: string, since Uri.parse(...).getPath() turns both
	 * file:/p/a.jpg and /p/a.jpg into /p/a.jpg; an empty path or a missing file is skipped, and
	 * the result of delete is not checked.
	 */
	private void DeletePhoto(String pathphoto){
		if(!pathphoto.isEmpty()){
			File fdelete = new File(Uri.parse(pathphoto).getPath());
			if(fdelete.exists()) fdelete.delete();
		}
	}

	/**
	 * Restores the placeholder texts and the camera icon, empties both fields and clears
	 * image_loaded so a new photo is required, and always forgets the photo paths; clear_file
	 * decides whether the file itself is deleted: true for Cancel, false after sending, when the
	 * file is the mail attachment.
	 */
	private void ClearForm(boolean clear_file){
		String lat = getActivity().getResources().getString(R.string.home_svcs_segnala_position_lat);
		String lon = getActivity().getResources().getString(R.string.home_svcs_segnala_position_lon);
		String date = getActivity().getResources().getString(R.string.home_svcs_segnala_data);
		String time = getActivity().getResources().getString(R.string.home_svcs_segnala_ora);

		mImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_photo_camera_black_128dp));
		frame_foto_hint.setVisibility(View.VISIBLE);
		segnala_info_text.setText("");
		segnala_phone_text.setText("");
		photo_time.setText(time);
		photo_date.setText(date);
		photo_position_lat.setText(lat);
		photo_position_lon.setText(lon);
		image_loaded = false;
		if(clear_file) if (!mCurrentFileAbsolutePath.isEmpty()) DeletePhoto(mCurrentFileAbsolutePath);
		mCurrentPhotoPath = "";
		mCurrentFileAbsolutePath = "";
	}

	/**
	 * Runs the checks in a fixed order (photo, message, phone, network, position) and stops at the
	 * first failure with a dialog that cannot be cancelled and whose only button closes it, so one
	 * problem is reported per tap; error_msg starts empty, so each dialog shows just its own text.
	 */
	private void CheckAndSendEmail() {

		String error_title = getResources().getString(R.string.app_name);
		String error_msg = "";


		// image not loaded
		if(!image_loaded){
			error_msg = error_msg + getResources().getString(R.string.home_svcs_msg_no_photo);
			AlertDialog.Builder noImageDialog = new AlertDialog.Builder(getActivity());
			noImageDialog.setTitle(error_title);
			noImageDialog.setMessage(error_msg);
			noImageDialog.setCancelable(false);
			noImageDialog.setIcon(R.drawable.ic_camera_alt_black_24dp);
			noImageDialog.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
			noImageDialog.show();
			return;
		}


		// message empty
		if(segnala_info_text.getText().toString().equals("")){
			error_msg = error_msg + getResources().getString(R.string.home_svcs_msg_no_info);
			AlertDialog.Builder noMessageDialog = new AlertDialog.Builder(getActivity());
			noMessageDialog.setTitle(error_title);
			noMessageDialog.setMessage(error_msg);
			noMessageDialog.setCancelable(false);
			noMessageDialog.setIcon(R.drawable.ic_edit_black_24dp);
			noMessageDialog.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
			noMessageDialog.show();
			return;
		}

		// phone empty
		if(segnala_phone_text.getText().toString().equals("")){
			error_msg = error_msg + getResources().getString(R.string.home_svcs_msg_no_ctc);
			AlertDialog.Builder noPhoneDialog = new AlertDialog.Builder(getActivity());
			noPhoneDialog.setTitle(error_title);
			noPhoneDialog.setMessage(error_msg);
			noPhoneDialog.setCancelable(false);
			noPhoneDialog.setIcon(R.drawable.ic_phone_black_24dp);
			noPhoneDialog.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
			noPhoneDialog.show();
			return;
		}

		// Check if network exists
		if(!ZoNet.isNetworkAvailable(getActivity())){
			error_msg = error_msg + getResources().getString(R.string.home_svcs_msg_no_net);
			AlertDialog.Builder noNetDialog = new AlertDialog.Builder(getActivity());
			noNetDialog.setTitle(error_title);
			noNetDialog.setMessage(error_msg);
			noNetDialog.setCancelable(false);
			noNetDialog.setIcon(R.drawable.ic_wifi_black_24dp);
			noNetDialog.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), null);
			noNetDialog.show();
			return;
		}

		// Check if location is present (service not active)
		if(((HomeServiceDetailActivity) getActivity()).LocationPresent){
			SendEmail();
		}else {
			error_msg = error_msg + getResources().getString(R.string.home_svcs_msg_no_pos);
			AlertDialog.Builder noPositionDialog = new AlertDialog.Builder(getActivity());
			noPositionDialog.setTitle(error_title);
			noPositionDialog.setMessage(error_msg);
			noPositionDialog.setCancelable(false);
			noPositionDialog.setIcon(R.drawable.ic_location_on_black_24dp);
			noPositionDialog.setPositiveButton(getResources().getString(R.string.home_svcs_msg_positive_dialog_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SendEmail();
				}
			}).setNegativeButton(getResources().getString(R.string.home_svcs_msg_negative_dialog_text), null);
			noPositionDialog.show();
		}

	}

	/**
	 * Builds the mail from the form and hands it to ZoSendEmailTask; the sender and its password
	 * come from ZoAppPreferences, the recipient and subject from string resources, with the city
	 * name put into the subject.
	 */
	private void SendEmail()
	{
		// Refreshes the coordinate labels first, because the body below is read from the label
		// texts, not from the location itself.
		UpdateCurrentPosition();
		ZoSendEmailTask oSendMailTask = new ZoSendEmailTask();
		oSendMailTask.activity = getActivity();
		oSendMailTask.msg_title = getResources().getString(R.string.home_svcs_segnala_diag_send);

		oSendMailTask.mail = new ZoMail(ZoAppPreferences.getString("usr_city_notify_service_email", getActivity()), ZoAppPreferences.getString("usr_city_notify_service_email_pwd", getActivity()));
		oSendMailTask.mail.set_from(ZoAppPreferences.getString("usr_city_notify_service_email", getActivity()));
		String[] toArr = {getResources().getString(R.string.home_svcs_segnala_mail_addr)};
		oSendMailTask.mail.set_to(toArr);
		oSendMailTask.mail.set_subject(getResources().getString(R.string.home_svcs_segnala_mail_title , ZoAppPreferences.getString("usr_city_name", getActivity())));

		// Each part pairs a resource label with a value; both coordinates share the
		// home_svcs_msg_mail_spos label.
		String MSG = "";
		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_sdate) + photo_date.getText().toString();
		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_stime) + photo_time.getText().toString();
		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_spos) + photo_position_lat.getText().toString();
		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_spos) + photo_position_lon.getText().toString();
		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_info) + segnala_info_text.getText().toString();
		MSG = MSG + getResources().getString(R.string.home_svcs_msg_mail_ctc_p) + segnala_phone_text.getText().toString();

		oSendMailTask.mail.setBody(MSG);

		// Add the attachment
		try{
			// If adding the attachment throws, the exception is swallowed and the mail goes out
			// without the photo.
			oSendMailTask.mail.addAttachment(mCurrentFileAbsolutePath);
		}catch (Exception e){
		}

		// The body is already built before ClearForm(false) empties the fields; false keeps the
		// photo file on disk because the mail refers to it as the attachment.
		oSendMailTask.execute();
		ClearForm(false);
	}

	/**
	 * Writes the host activity's current coordinates into the two labels as decimal degrees
	 * through Location.convert; the host must be a HomeServiceDetailActivity with a non-null
	 * CurrentLocation, or the cast or the call fails.
	 */
	public void UpdateCurrentPosition(){
		// fa l'update della posizione
		String CurrentLat = Location.convert(((HomeServiceDetailActivity)getActivity()).CurrentLocation.getLatitude(), Location.FORMAT_DEGREES);
		String CurrentLon = Location.convert(((HomeServiceDetailActivity)getActivity()).CurrentLocation.getLongitude(), Location.FORMAT_DEGREES);
		photo_position_lat.setText(getActivity().getResources().getString(R.string.home_svcs_segnala_lat_format, CurrentLat));
		photo_position_lon.setText(getActivity().getResources().getString(R.string.home_svcs_segnala_lon_format, CurrentLon));
	}

}
