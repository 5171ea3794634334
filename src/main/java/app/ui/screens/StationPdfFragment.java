/*
 * Shows a station PDF one page at a time, downloading it into the app cache first unless a file
 * with the same name is already there. onCreateView either opens the cached file or starts
 * PdfDownloadTask. On success the task records the URL in a five-slot recent-files list in shared
 * preferences and then opens the file. Opening builds a PdfRenderer over a read-only descriptor;
 * showPage renders one page to a bitmap, and updateNavigation sets the previous and next buttons.
 * The renderer, the open page and the descriptor are shared fields that onDetach closes together.
 */
package app.ui.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.TouchImageView;

public class StationPdfFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "StationPdfFragment";

	/**
	 * Comes from the pdfUrl argument; its last path segment also names the cache file.
	 */
	public String pdfUrl;

	public int stationId;

	public TouchImageView pageImage;
	public Button previousButton;
	public Button nextButton;
	public Button retryButton;
	public TextView errorMessage;
	public ProgressBar progressBar;

	public PdfRenderer renderer;
	/**
	 * At most one page is open at a time; showPage closes it before opening another.
	 */
	public PdfRenderer.Page currentPage;

	public ParcelFileDescriptor pdfDescriptor;

	@Override
	public void onCreate( Bundle savedInstanceState ) {

		getHomeActivity().setDrawerEnabled( false );
		getHomeActivity().refreshMenu();

		// Arguments are read before super.onCreate; without them pdfUrl stays null and stationId
		// stays 0.
		final Bundle args = getArguments();

		if( args != null ) {
			pdfUrl = args.getString( "pdfUrl" );
			stationId = args.getInt( "station-id" );
		}

		super.onCreate( savedInstanceState );
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		// Clears inherited menu items so this screen shows no options of its own.
		menu.clear();
		super.onCreateOptionsMenu( menu, inflater );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		View v = inflater.inflate( R.layout.fragment_pdf, container, false );

		v.setPadding(v.getPaddingStart(),getHomeActivity().toolbar.getHeight(),v.getPaddingEnd(),v.getPaddingBottom());

		setHasOptionsMenu( true );

		pageImage = v.findViewById( R.id.image );
		previousButton = v.findViewById( R.id.previous );
		nextButton = v.findViewById( R.id.next );
		retryButton = v.findViewById( R.id.pdf_retry );
		errorMessage = v.findViewById( R.id.pdf_error_message );

		previousButton.setOnClickListener( this );
		nextButton.setOnClickListener( this );
		retryButton.setOnClickListener( this );

		progressBar = v.findViewById( R.id.pdf_progress_bar );

		// No page is open yet, so this hides the page buttons and the error views.
		updateNavigation();

		// Any file in the cache directory with the URL's last path segment as its name counts as
		// already downloaded; its age and size are not checked.
		if(new File( getHomeActivity().getCacheDir(), fileNameFromUrl(pdfUrl) ).exists()){
			AppLog.log( TAG, "Pdf already cached, download unnecessary" );
			openPdf(fileNameFromUrl(pdfUrl ) );
		}else{
			startDownload();
		}

		return v;
	}

	public final void startDownload() {
		AppLog.log( TAG, "Begin download task" );
		progressBar.setVisibility( View.VISIBLE );
		// Runs on the thread pool rather than the serial executor; the URL is the task's only
		// parameter.
		new PdfDownloadTask( getContext() ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR , pdfUrl );
	}

	/**
	 * Only reveals the error text and the retry button; the next updateNavigation call hides them
	 * again.
	 */
	public final void showError() {
		errorMessage.setVisibility( View.VISIBLE );
		retryButton.setVisibility( View.VISIBLE );

	}

	/**
	 * If the renderer cannot be built, the error is shown and showPage(0) then fails inside its
	 * own catch because renderer is still null.
	 */
	public final void openPdf( String fileName ) {
		AppLog.log( TAG, "Open PDF: "+fileName );

		try {
			openRenderer( getHomeActivity(), fileName );
		} catch( Exception e ) {
			e.printStackTrace();
			showError();
		}

		showPage( 0 );
	}

	public final void openRenderer( Context context, String fileName ) throws Exception {
		// The Uri round trip keeps fileName as the last path segment, so file resolves to fileName
		// inside the cache directory.
		Uri uri = Uri.fromFile( new File( context.getCacheDir(), fileName ) );

		File file = new File( getHomeActivity().getCacheDir(), uri.getLastPathSegment() );

		// Reset so that a failed open leaves no descriptor and renderer creation is skipped.
		pdfDescriptor = null;
		try {
			// A missing file is handled here by showing the error; other failures, such as
			// PdfRenderer rejecting a damaged file, propagate to openPdf.
			pdfDescriptor = ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_ONLY );
		} catch( FileNotFoundException e ) {
		    e.printStackTrace();
			showError();
		}

		if( pdfDescriptor != null ) {
			// This is the PdfRenderer we use to render the PDF.
			renderer = new PdfRenderer( pdfDescriptor );
		}

	}

	/**
	 * Downloads the URL given as the first parameter into the cache directory. doInBackground
	 * returns null on success or an error message on failure, and onPostExecute uses that to
	 * choose between opening the file and showing the error.
	 */
	public class PdfDownloadTask extends AsyncTask<String, Integer, String> {

	    public final Context context;

	    public PdfDownloadTask(Context context) {
	        this.context = context;
	    }

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			AppLog.log( TAG, "Pdf download preExecute" );
			progressBar.setVisibility( View.VISIBLE );
		}

	    @Override
	    public String doInBackground(String... params) {
	        InputStream input = null;
	        FileOutputStream output = null;
	        HttpURLConnection connection = null;
	        try {
	            URL url = new URL(params[0]);
	            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument( url.openConnection() );
	            connection.connect();

	            // expect HTTP 200 OK, so we don't mistakenly save error report
	            // instead of the file
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	                return "Server returned HTTP " + connection.getResponseCode()
	                        + " " + connection.getResponseMessage();

	            // this will be useful to display download percentage
	            // might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
	            input = connection.getInputStream();
	            // Named by the URL's last path segment; an existing file of that name is
	            // overwritten.
	            output = new FileOutputStream(new File( context.getCacheDir(), fileNameFromUrl( params[ 0 ] ) ));

				byte data[] = new byte[ 4096 ];
				// A long, so total * 100 cannot overflow an int on large files.
				long total = 0;
	            int count;
				// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
				while( ( count = input.read( data ) ) != -1 ) {
	                // allow canceling
					if( isCancelled() ) {
						input.close();
						// On cancellation AsyncTask calls onCancelled instead of onPostExecute, so
						// this null return does not open the partial file.
						return null;
					}
					// Percent is total * 100 / fileLength: after 2048 of 8192 bytes it publishes
					// 25. Nothing is published when the length is unknown (-1).
					total += count;
					// publishing the progress....
					if( fileLength > 0 )
						// only if total length is known
						publishProgress( ( int ) ( ( total * 100 ) / fileLength ) );
					output.write( data, 0, count );
	            }
	        } catch (Exception e) {
	            // Any failure, including a malformed URL, becomes a non-null result that marks the
	            // download as failed.
	            return e.toString();
	        } finally {
				// Streams close before the connection disconnects; errors while closing are
				// ignored.
				try {
					if( output != null ) {
						output.close();
					}
					if( input != null ) {
						input.close();
					}
				} catch( IOException ignored ) {
				}

	            if (connection != null)
	                connection.disconnect();
	        }
	        // A null result means the download completed.
	        return null;
	    }

		@Override
		public void onProgressUpdate( Integer... progress ) {
			super.onProgressUpdate( progress );
			AppLog.log(TAG, "Pdf download progress " + progress[0] );
			// The first update switches the bar from indeterminate to a 0–100 percentage.
			progressBar.setIndeterminate( false );
			progressBar.setMax( 100 );
			progressBar.setProgress( progress[ 0 ] );
	    }

	    @Override
		public void onPostExecute( String result ) {
			AppLog.log(TAG, "Pdf download postExecute" );

			// For a detached fragment no UI work is done and the file is not added to the
			// recent-files list.
			if(getActivity() == null){
				return;
			}

			progressBar.setVisibility( View.GONE );
			if (result != null) {
				showError();
				// Deletes the failed or partial file so that a later visit does not treat it as
				// cached.
				removeCachedFile(fileNameFromUrl(pdfUrl));
            }else {
				try {
					// Recorded before opening, so the file joins the recent-files list even if
					// rendering then fails.
					addCacheEntry( StationPdfFragment.this, pdfUrl );
					openPdf(fileNameFromUrl(pdfUrl ) );
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
	    }
	}

	/**
	 * Keeps the five most recently downloaded URLs in the pdfCache preferences, newest in
	 * cacheFile1. A URL already in any slot is left in place. Otherwise the file for cacheFile5 is
	 * deleted, each slot shifts down one, and the new URL goes into cacheFile1; for example, slots
	 * a,b,c,d,e plus f become f,a,b,c,d and e's file is removed.
	 */
	public static void addCacheEntry( StationPdfFragment stationPdfFragment, String url ) {
		boolean inCache = false;

		AppLog.log( TAG, "add cache entry for: " + url);

		if( stationPdfFragment.getActivity() != null ) {
			SharedPreferences prefs = stationPdfFragment.getActivity().getSharedPreferences( "pdfCache", Context.MODE_PRIVATE );

			if( prefs.getString( "cacheFile1", "" ).equals( url ) ||
					prefs.getString( "cacheFile2", "" ).equals( url ) ||
					prefs.getString( "cacheFile3", "" ).equals( url ) ||
					prefs.getString( "cacheFile4", "" ).equals( url ) ||
					prefs.getString( "cacheFile5", "" ).equals( url ) ) {
				inCache = true;
			}
		}

		if( !inCache && stationPdfFragment.getActivity() != null ) {

			SharedPreferences prefs = stationPdfFragment.getActivity().getSharedPreferences( "pdfCache", Context.MODE_PRIVATE );

			SharedPreferences.Editor prefEditor = prefs.edit();

			// An empty last slot means fewer than five entries are stored, so no file is deleted.
			String lastString = prefs.getString( "cacheFile5", "" );
			if( lastString != null && !lastString.equals( "" ) ) {
				stationPdfFragment.removeCachedFile( stationPdfFragment.fileNameFromUrl( lastString ) );
			}
			prefEditor.putString( "cacheFile5", prefs.getString( "cacheFile4", "" ) );
			prefEditor.putString( "cacheFile4", prefs.getString( "cacheFile3", "" ) );
			prefEditor.putString( "cacheFile3", prefs.getString( "cacheFile2", "" ) );
			prefEditor.putString( "cacheFile2", prefs.getString( "cacheFile1", "" ) );

			prefEditor.apply();

			SharedPreferences.Editor prefEditor2 = prefs.edit();

			prefEditor2.putString( "cacheFile1", url );

			prefEditor2.apply();
		} else {
			AppLog.log( TAG, "already cached, won't add again" );
		}
	}

	/**
	 * Returns the last path segment: a URL ending in /maps/station12.pdf gives station12.pdf,
	 * which is the cache file name.
	 */
	public final String fileNameFromUrl(String url) {
		Uri uri = Uri.parse( url );
		return uri.getLastPathSegment();
	}

	public final void removeCachedFile( String fileName ) {
		AppLog.log( TAG, "remove File from cache: "+fileName );
		// Resolved in the cache directory; a file that does not exist is ignored.
		File file = new File( getHomeActivity().getCacheDir(), fileName);
		if(file.exists()){
			file.delete();
		}
	}

	@Override
	public boolean shouldIndex() {
		showMapFragment();
		return true;
	}

	@Override
	public void showMapFragment() {
		Bundle bundle = new Bundle();
		// Passes on the same station-id this fragment received.
		bundle.putInt( "station-id", stationId );

		getHomeActivity().showFragment( "AccessibilityFragment", bundle, null );
	}

	@Override
	public void onDetach() {
		// Closes in dependency order: the page first, then the renderer, then the descriptor it
		// reads from.
		try {
			if( currentPage != null ) {
				currentPage.close();
			}
			if( renderer != null ) {
				renderer.close();
			}
			if( pdfDescriptor != null ) {
				pdfDescriptor.close();
			}
		} catch( IOException e ) {
			e.printStackTrace();
		}
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.setCurrentScreen( this, "Station - 3D Map Screen" );
	}

	public final void showPage( int index ) {
		AppLog.log(TAG, "Show PDF page "+index);
		try{
			// An index at or past the page count is ignored and the current page stays shown; a
			// null renderer throws here and is handled by the catch.
			if( renderer.getPageCount() <= index ){
				return;
			}

			// PdfRenderer allows only one open page at a time, so the previous page must be closed
			// first.
			if( currentPage != null ){
				currentPage.close();
			}

			currentPage = renderer.openPage( index );
			// The bitmap matches the page's own dimensions, and PdfRenderer renders only into
			// ARGB_8888 bitmaps.
			Bitmap bitmap = Bitmap.createBitmap( currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888 );
			currentPage.render( bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY );

			pageImage.setImageBitmap( bitmap );
			pageImage.setScaleType( ImageView.ScaleType.FIT_CENTER );
			// Zoom resets to 1 for each new page, with pinch zoom allowed up to 10x.
			pageImage.setZoom( 1 );
			pageImage.setMaxZoom( 10 );

			// Also hides any earlier error, since a page has now rendered.
			updateNavigation();
		}catch( Exception e ){
			e.printStackTrace();
			showError();
		}
	}

	public final void updateNavigation(){
		// No page buttons are shown until both a renderer and a page exist.
		if( currentPage == null || renderer == null ) {
			previousButton.setVisibility( View.GONE );
			nextButton.setVisibility( View.GONE );
		} else {
			// Update navigation state
			int pageCount = 0;

			try {
				pageCount = renderer.getPageCount();
			} catch( Exception e ) {
				e.printStackTrace();
			}

			// Buttons appear only for files of more than one page; with 3 pages at index 2,
			// previous is enabled and next is disabled.
			if( pageCount > 1 ){

				int currentPageIndex = currentPage.getIndex();
				int pageCountt = renderer.getPageCount();

				previousButton.setVisibility( View.VISIBLE );
				nextButton.setVisibility( View.VISIBLE );

				previousButton.setEnabled( currentPageIndex != 0 );
				nextButton.setEnabled( currentPageIndex + 1 < pageCountt );
			}else{
				previousButton.setVisibility( View.GONE );
				nextButton.setVisibility( View.GONE );
			}


		}
		// Every call hides the error and retry views, so showError must come after it for them to
		// stay visible.
		errorMessage.setVisibility( View.GONE );
		retryButton.setVisibility( View.GONE );
	}

	@Override
	public void onClick( View view ) {

		int id = view.getId();

		// The index moves by one; the enabled states set in updateNavigation keep it within the
		// page range.
		if( id == R.id.previous ) {
			showPage( currentPage.getIndex() - 1 );
		} else if( id == R.id.next ) {
			showPage( currentPage.getIndex() + 1 );
		} else if( id == R.id.pdf_retry) {
			// The error text stays visible until a page renders after the new download.
			retryButton.setVisibility( View.GONE );
			startDownload();
		}
	}
}
