package com.sf.upos.reader.idtech;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zallatia.unipay.UniPayReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cargar el perfil de configuracion.
 */
public class IDTechLoadProfile
{
    private static final String TAG = IDTechLoadProfile.class.getSimpleName();

    private static final String DEFAULT_FILE = "idt_unimagcfg_default.xml";

    private static Boolean buildConfig = false;

    /**
     * Definir si se debe imprimir logs.
     *
     * @param isBuildConfig true para imprimir logs de depuracion
     */
    public static void setBuildConfig(Boolean isBuildConfig)
    {
        buildConfig = isBuildConfig;
    }

    /**
     * Load the config.xml file from the resource and store it to phone
     */
    public boolean loadProfile(UniPayReader reader, Activity context, int resFile)
    {
        boolean loadResult = false;
        if (buildConfig) {Log.d(TAG, "== loadProfile() ==");}

        String configurationFilePathAndName;

        try {
            // The reader is given a file path rather than a resource id, so the raw resource is
            // first copied into the app's private files directory.
            configurationFilePathAndName = getConfigurationFileFromRaw(context, resFile);
            if (configurationFilePathAndName == null) {
                return loadResult;
            }

            reader.setXMLFileNameWithPath(configurationFilePathAndName);
            reader.loadingConfigurationXMLFile(true);
            // Reached only when copying and loading both return normally; any exception leaves the
            // result false and is only logged.
            loadResult = true;
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
        }

        return loadResult;
    }

    /**
     * Extraer el archivo de configuracion del raw resource .. bin resource
     *
     * @return config file path and name
     */
    private  String getConfigurationFileFromRaw(Activity context, int resFile)
    {
        return getXMLFileFromRaw(DEFAULT_FILE, context, resFile);
    }

    /**
     * Get the required XML file from the 'res/raw' directory,
     * and store it back to the device.
     *
     * @param xmlFileName .. nombre del archivo xml a ser leido..
     * @return configuration file path and name
     */
    private  String getXMLFileFromRaw(String xmlFileName, Activity context, int resFile)
    {
        String filePathName = null;
        try {
            InputStream is;
            Resources res;

            res = context.getResources();
            is = res.openRawResource(resFile);

            //read from the config.xml file from the resource
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            //delete from the location
            context.deleteFile(xmlFileName);

            //write the config.xml file to the location
            FileOutputStream fos = context.openFileOutput(xmlFileName, Context.MODE_PRIVATE);
            fos.write(buffer);
            fos.close();

            File file = context.getFilesDir();
            // Parent plus name rebuilds the full path of the files directory that openFileOutput
            // writes into.
            String parentPathAndName = file.getParent() + File.separator + file.getName();
            filePathName = parentPathAndName + File.separator + DEFAULT_FILE;

        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
        }
        // Stays null when the resource is not found or an I/O step fails.
        return filePathName;
    }
}
