package com.norretra.my_dentist_integrative;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class Tabs extends TabActivity {
	
	protected UpdateTask updateTask;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs);
        
        TabHost tabHost = getTabHost();

        // Tab for Home
        // The tag "home" identifies this tab within the TabHost. Each tab needs its own tag.
        TabSpec homeTabSpec = tabHost
        			.newTabSpec("home")
        			.setIndicator(prepareTabView(R.drawable.tab_home))
        			.setContent(new Intent()
            			.setClass(this, Home.class));

        tabHost.addTab(homeTabSpec);
        
        // Tab for Specials
        Intent specialsIntent = new Intent().setClass(this, Specials.class);
        TabSpec specialsTabSpec = tabHost.newTabSpec("specials")
        	.setIndicator(prepareTabView(R.drawable.tab_specials))
        	.setContent(specialsIntent);
        tabHost.addTab(specialsTabSpec);

        // Tab for Directions
        Intent directionsIntent = new Intent().setClass(this, Directions.class);
        TabSpec directionsTabSpec = tabHost.newTabSpec("directions")
        	.setIndicator(prepareTabView(R.drawable.tab_directions))
        	.setContent(directionsIntent);
        tabHost.addTab(directionsTabSpec);

        // Tab for Our Office
        Intent officeIntent = new Intent().setClass(this, Office.class);
        TabSpec officeTabSpec = tabHost.newTabSpec("our_office")
        	.setIndicator(prepareTabView(R.drawable.tab_our_office))
        	.setContent(officeIntent);
        tabHost.addTab(officeTabSpec);
        
        // Tab for Contact
        Intent contactIntent = new Intent().setClass(this, Contact.class);
        TabSpec contactTabSpec = tabHost.newTabSpec("contact")
        	.setIndicator(prepareTabView(R.drawable.tab_contact))
			.setContent(contactIntent);
        tabHost.addTab(contactTabSpec);

        // clear out the image selection gradients
        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
        {                       
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.TRANSPARENT);  
        }
      	// Hiding the strip keeps the bottom line from being drawn under the indicators.
      	tabHost.getTabWidget().setStripEnabled(false);

        //set Home tab as default (start with Home)
        tabHost.setCurrentTab(0);

        // download the "about" page update in the background
        updateTask = (UpdateTask) new UpdateTask().execute(this);
    }

    /**
     * Prepare the tab view
     *
     * @param resId drawable shown in the tab indicator
     */
    private View prepareTabView(int resId) {
    	// Inflating with no parent means layout parameters from the tab_indicator root are not
    	// applied until the TabHost attaches the view.
    	View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
    	ImageView iv = view.findViewById(R.id.TabImageView);
    	iv.setImageResource(resId);
    	return view;
    }

    protected class UpdateTask extends AsyncTask <Context,Integer,String> {
        @Override
        protected void onPreExecute() {
        }

    	@Override
    	protected String doInBackground(Context... params) {
            // Seconds since the epoch, so each run writes into its own "<page>.<seconds>"
            // directory, for example "about.1700000000".
            long epochTimestamp = System.currentTimeMillis() / 1000;

            // remove leftover update directories before downloading
            cleanupUpdates();
            
            downloadPage(getResources().getString(R.string.url_about_path), "about", epochTimestamp);

            return "COMPLETE!";
    	}

        @Override
        protected void onProgressUpdate(Integer... progress) {
              super.onProgressUpdate(progress);
        }
        
        @Override
        protected void onCancelled() {
           super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        protected void downloadPage(String webRoot, String pageName, long epochTimestamp)
        {
            boolean success = true;
            // All three steps are always attempted, even after one fails. The asset list must be
            // downloaded before downloadAssets, because getAssetsList reads it back from the
            // update directory.
            if(!downloadContent(webRoot, pageName, "html", "", epochTimestamp))
            {
                success = false;
            }
            if(!downloadContent(webRoot, pageName, "asset_list", "", epochTimestamp))
            {
                success = false;
            }
            if(!downloadAssets(webRoot, pageName, epochTimestamp))
            {
                success = false;
            }
            if(success)
            {
	    		try {
		    		// The empty "complete" file is created only when every download succeeded.
		    		// processUpdate runs only in that case too, even if creating the marker file
		    		// failed.
		    		String updateDirString =  getFilesDir().getAbsolutePath() + File.separator + pageName + "." + epochTimestamp;
		    		File updateDirectory = new File(updateDirString);
		    		File touchFile = new File(updateDirectory, "complete");
		    		touchFile.createNewFile();
	            } catch (IOException e) {
	                // Unable to create an empty file to signal we are done creating the update
	            }  	
            	// signal we are done
            	processUpdate(pageName, epochTimestamp);
            }
        }
        
        

        // replace the current page directory with the downloaded update
        public void processUpdate(String pageName, long epochTimestamp)
        {
			GlobalState globalState = (GlobalState)getApplication();
	    	File pageDirectory = new File(getFilesDir().getAbsolutePath() + File.separator + pageName);
	    	File newPageDirectory = new File(getFilesDir().getAbsolutePath() + File.separator + pageName + "." + epochTimestamp);

        	// The backup is taken before the live directory is deleted, so "<page>.old" holds the
        	// last content that was shown.
        	if(pageDirectory.exists())
        	{
        		// backup
        		copyOldPage(pageName);

        		// mark the page as not ready while it is swapped
    			globalState.setPageReady(pageName, false);
        		
        		try {
    				// A failed delete is ignored. If part of the old directory is left behind, the
    				// rename below may not replace it.
    				delete(pageDirectory);
    			} catch (IOException e) {
    			} 
        		if(newPageDirectory.exists())
        		{
        			newPageDirectory.renameTo(pageDirectory);
        		}
    			globalState.setPageReady(pageName, true);
        	}
        	else
        	{
        		// there is no page, so we can go ahead and prepare the update
        		if(newPageDirectory.exists())
        		{
        			newPageDirectory.renameTo(pageDirectory);
        		}
        		// else we were not able to create any directories.. so no content to display
        	}
        }
        
        // create a backup for the currently set page        
        protected void copyOldPage(String pageName)
        {
            // copy the current page to the "old page" in order to preserve an old copy
	    	File oldPageDirectory = new File(getFilesDir().getAbsolutePath() + File.separator + pageName + ".old");
	    	File pageDirectory = new File(getFilesDir().getAbsolutePath() + File.separator + pageName);
			try {
				delete(oldPageDirectory);
			} catch (IOException e) {
			}
    		try {
				copyFolder(pageDirectory, oldPageDirectory);
			} catch (IOException e) {
			}
        }

        

        // start the page asset download
        protected boolean downloadAssets(String webRoot, String pageName, long epochTimestamp)
        {   
            boolean success = true;
            List<String> assets = getAssetsList(webRoot, pageName, epochTimestamp);
            for(int i = 0; i < assets.size(); i++)
            {            	
            	if(!downloadContent(webRoot, pageName, "asset", assets.get(i), epochTimestamp))
            	{
            		success = false;
            	}    
            }
            return success;
        }

        // analyze asset_list.txt and return asset file names
        protected List<String> getAssetsList(String webRoot, String pageName, long epochTimestamp)
        {   
            InputStream instream;
            String assetListRaw = "";
            // Splitting an empty string gives a one-element list holding "". When the file can't
            // be read, the caller still tries one asset named "". That asset is then rejected by
            // isInsideDirectory and counted as a failure.
            List<String> assetList = Arrays.asList(assetListRaw.split("\\s*,\\s*")); // turns raw string list into an array
            try {
            	String assetListFileString = getFilesDir().getAbsolutePath() + File.separator + pageName + "." + epochTimestamp + File.separator + "asset_list.txt";
            	File assetListFile = new File(assetListFileString);
            	            	
                // Open the text file for reading
                instream = new FileInputStream(assetListFile);

                // prepare the file for reading
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                String line;
                StringBuilder text = new StringBuilder();

                // read every line of the file into the line-variable, on line at the time
                try {
                    while (( line = buffreader.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                    }
                } catch (IOException e) {
                    return assetList;
                } finally {
                    buffreader.close();
                }
                assetListRaw = text.toString().trim();
        		// Whitespace around each comma is dropped.
        		String[] assetListSplit = assetListRaw.split("\\s*,\\s*");
                assetList = Arrays.asList( assetListSplit ); // turns raw string list into an array
            } catch (IOException e) {
                // asset list file could not be opened
            }
            return assetList;
        }

        
        // download one piece of page content into the update directory for this epoch
        protected boolean downloadContent(String webRoot, String pageName, String contentType, String assetName, long updateEpoch)
        {

            String contentUrl = "http://www.sample-host.example/";
            String fileName = ""; // example: "content.html"
            File directory;
            boolean success = false;
            
    		// Both the update directory and its "assets" subdirectory are created on every call,
    		// whatever the content type.
    		String updateDirString = getFilesDir().getAbsolutePath() + File.separator + pageName + "." + updateEpoch;
    		String updateDirAssetsString = updateDirString + "/assets";
    		File updateDirectory = new File(updateDirString);
    		File updateDirectoryAssets = new File(updateDirAssetsString);
    	
    		if(!updateDirectory.exists())
    		{
    			updateDirectory.mkdirs();	
    		}
			
    		if(!updateDirectoryAssets.exists())
    		{
    			updateDirectoryAssets.mkdirs();
    		}
    		
    		if(contentType == "html")
    		{
                contentUrl = webRoot + pageName + ".php";
                fileName = pageName + ".html";
                directory = updateDirectory;
    		}
    		
    		else if(contentType == "asset_list")
    		{
                contentUrl = webRoot + "update-assets.php";
                fileName = "asset_list.txt";
                directory = updateDirectory;
    		}
    		else if(contentType == "asset")
    		{
                contentUrl = webRoot + "assets/" + assetName;
                fileName = assetName;
                directory = updateDirectoryAssets;
    		}
    		else
    		{
    			// An unknown content type keeps the default URL and an empty file name. That empty
    			// name is later rejected by isInsideDirectory, so the call returns false.
    			directory = updateDirectory;
    		}
    			
            URL url;
            try
            {
            	url = new URL(contentUrl);
            }
            catch (MalformedURLException e) {
        			return false;
            }
            
            File file = new File(directory, fileName);
            try
            {
            	// This rejects names that resolve outside the target directory, such as "../x". An
            	// empty file name resolves to the directory itself and is rejected as well.
            	if(!isInsideDirectory(directory, file))
            	{
            		return false;
            	}
            }
            catch (IOException e) {
            		return false;
            }
            URLConnection ucon;
            InputStream is;
    		try 
    		{
                ucon = url.openConnection();
                is = ucon.getInputStream();
    		} catch (IOException e1) 
    		{
    			return false;
    		}
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf;
            try 
            {
                // The whole response is kept in memory before anything is written. A read error
                // therefore returns false without creating the file. 5000 is only the starting
                // capacity; the buffer grows as needed.
                baf = new ByteArrayBuffer(5000);
                
	            int current = 0;
	            while ((current = bis.read()) != -1) 
	            {
	                baf.append(current);
	            }
	            
        		FileOutputStream fos;
        		try {
        			// This creates or overwrites the file. success becomes true only after the
        			// write and close complete.
        			fos = new FileOutputStream(file);
        			fos.write(baf.toByteArray());
        			fos.flush();
        			fos.close();
        			success = true;
        		} catch (FileNotFoundException e) {
        		}
    		} catch (IOException e) 
    		{
    			return false;
    		} finally {
    			try {
    				bis.close();
    			} catch (IOException e) {
    			}
    		}
            return success;
        }
        
        private boolean isInsideDirectory(File directory, File file) throws IOException {
        	// The separator is appended so that a sibling such as "assets2" does not count as
        	// lying inside "assets".
        	String base = directory.getCanonicalPath() + File.separator;
        	return file.getCanonicalPath().startsWith(base);
        }

    	protected void delete(File f) throws IOException {
    		// Children are deleted first, because File.delete fails on a directory that is not
    		// empty. The first failure throws and leaves the remaining entries in place.
    		if (f.isDirectory()) {
    			for (File c : f.listFiles())
    				delete(c);
    			}
    		if (!f.delete())
    			throw new FileNotFoundException("Failed to delete file: " + f);
    	}     
        
        // clean up old unneeded update directories
        protected void cleanupUpdates()
        {
        	File directory = new File(getFilesDir().getAbsolutePath());
        	File[] directories = directory.listFiles();
        	for(int i=0; i < directories.length; i++)
        	{
        		// Only directories are considered; loose files in the files directory are kept.
        		if(directories[i].isDirectory())
        		{
        			// if name contains a ".", it means it's an update, except the "<page>.old" backup
        			if(directories[i].getName().indexOf(".") != -1 && !directories[i].getName().endsWith(".old"))
        			{
        				try {
							delete(directories[i]);
						} catch (IOException e) {
							// unable to delete
						}
        			}
        		}
        	}
        }
        
        /**
         * copies file/directory
         * 
         * @param src source
         * @param dest destination
         * 
         * @throws IOException
         */
		public void copyFolder(File src, File dest)
				throws IOException {

			// mkdir creates a single level only, so the parent of dest must already exist.
			// Recursion then copies the tree top-down.
			if (src.isDirectory()) {

				// if directory not exists, create it
				if (!dest.exists()) {
					dest.mkdir();
				}

				// list all the directory contents
				String files[] = src.list();

				for (String file : files) {
					// construct the src and dest file structure
					File srcFile = new File(src, file);
					File destFile = new File(dest, file);
					// recursive copy
					copyFolder(srcFile, destFile);
				}

			} else {
				// if file, then copy it
				// Use bytes stream to support all file types
				InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dest);

				// Files are copied in 1024-byte chunks, so large files are never held in memory
				// whole.
				byte[] buffer = new byte[1024];

				int length;
				// copy the file content in bytes
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}

				in.close();
				out.close();
			}

		}
        
    }	
    
}
