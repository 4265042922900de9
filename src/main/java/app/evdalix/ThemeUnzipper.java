/*
 * Extracts every entry of a zip file into a destination folder, refusing entries whose resolved
 * path falls outside it. The constructor creates the folder, and unzip streams each file out in 8
 * KB chunks, returning false after logging any failure. Entry names are appended directly to
 * destDir, so destDir needs a trailing separator, as the theme folder path passed in has.
 */
package app.evdalix;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ThemeUnzipper
{
    private String zipPath;
    private String destDir;

    public ThemeUnzipper(String zip , String destDir)
    {
        this.zipPath  = zip;
        this.destDir = destDir;
        ensureDirectory( "" );
    }

    private File resolveEntry( String name ) throws IOException {
        String basePath = new File( destDir ).getCanonicalPath();
        // Example: destDir /a/theme/ with "ocean/a.png" gives /a/theme/ocean/a.png, while "../x"
        // gives /a/x and throws.
        File target = new File( destDir + name ).getCanonicalFile();
        String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
        if ( !target.getPath().equals( basePath ) && !target.getPath().startsWith( prefix ) ) {
            throw new IOException( "Zip entry is outside of the target dir: " + name );
        }
        return target;
    }

    private void ensureDirectory( String subdir ){
        File f = new File( destDir + subdir );
        if ( ! f.isDirectory() )
        {
            f.mkdirs();
        }
    }
    public boolean unzip(){
        try  {
            FileInputStream fis =  new FileInputStream( zipPath );
            ZipInputStream zin = new ZipInputStream( fis );
            try {
                ZipEntry ze = null;
                while ( ( ze = zin.getNextEntry() ) != null )
                {
                    Log.v( "Decompress", "Unzipping " + ze.getName() );
                    if ( ze.isDirectory() )
                    {
                        // Called only for its check, so a directory entry outside the target
                        // throws before anything is created.
                        resolveEntry( ze.getName() );
                        ensureDirectory( ze.getName() );
                    }
                    else
                    {
                        // Parent folders are made first because a file entry can come before its
                        // folder's entry, or have no folder entry at all.
                        resolveEntry( ze.getName() ).getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream( resolveEntry( ze.getName() ) );
                        try {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = zin.read(buffer)) != -1)
                            {
                                fout.write( buffer, 0, len );
                            }
                        } finally {
                            fout.close();
                        }
                        zin.closeEntry();
                    }

                }
            } finally {
                zin.close();
            }
            return true;
        }
        catch ( Exception e ) {
            Log.e( "Decompress", "unzip", e );
        }
        return false;
    }




}
