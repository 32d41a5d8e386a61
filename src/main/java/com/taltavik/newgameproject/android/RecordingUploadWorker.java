/*
 * Uploads files from the app's recorderData folder as a WorkManager background job. doWork reads
 * the url, the form parameters and a byte limit from the input data set by
 * PlatformUtilitiesAndroid, then orders the files with sortFiles. It keeps non-empty files until
 * the size limit is passed and sends them in one multipart POST through uploadFiles. The job
 * returns success whether the upload works or any step throws, so WorkManager does not retry it.
 */
package com.taltavik.newgameproject.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.RIRecorder.utils.RecorderConfig;
import com.taltavik.platform.ArrayList;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;

import javax.net.ssl.HttpsURLConnection;

public class RecordingUploadWorker extends Worker {
    /**
     * Kept for getFilesDir in doWork.
     */
    public Context context;
    public RecordingUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context =context;
    }


    /**
     * Copies the array into a list, sorts it and copies it back into a new array, newest first.
     * The input array itself is not reordered.
     */
    public static File[] sortFiles(File[] fl){
        ArrayList<File> tempList = new ArrayList<>();


        for (int i = 0; i < fl.length; i++) {
            tempList.add(fl[i]);
        }

        try{
            Collections.sort(tempList.list, new Comparator<Object>() {
                @Override
                public int compare(Object file1, Object file2) {
                    try{
                        String[] splits1 = ((File) file1).getName().split("-");
                        String[] splits2 = ((File) file2).getName().split("-");
                        // Uses the third and fourth dash-separated fields. A name with fewer than
                        // four fields, or non-numeric ones, throws; the exception is caught and
                        // the pair counts as equal (0).
                        int vId1 = Integer.parseInt(splits1[2]);
                        int vId2 = Integer.parseInt(splits2[2]);
                        int iId1 = Integer.parseInt(splits1[3]);
                        int iId2 = Integer.parseInt(splits2[3]);

                        // Orders by the third field descending: "a-b-5-2-x" comes before
                        // "a-b-4-7-x" because 5 > 4.
                        if(vId1 != vId2){
                            if(vId1 < vId2) return 1;
                            else return -1;
                        }else{
                            // Buffered movies
                            if(splits1[splits1.length - 2].contains("buffered")){
                                return -1;
                            }else if(splits2[splits2.length - 2].contains("buffered")){
                                return 1;
                            }else{
                                // Otherwise the fourth field is descending: "a-b-5-3-x" comes
                                // before "a-b-5-1-x".
                                if(iId1 > iId2) return -1;
                                else if(iId1 < iId2) return 1;
                                else return 0;
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
        fl = new File[tempList.size()];
        for (int i = 0; i < tempList.size(); i++) {
            fl[i] = tempList.get(i);
        }

        return fl;
    }

    /**
     * Builds a multipart/form-data POST by hand, with all files first and then the parameters. It
     * returns the response body as text, or null if any step throws.
     */
    public static String uploadFiles(String url , String param,ArrayList files) {
        System.out.println("Utility.java >>> uploadFileToServer("+url+", "+files+")");

        HttpURLConnection conn = null;
        DataOutputStream dos = null;

        // Each part opens with "--*****" and CRLF, and the body closes with "--*****--".
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        String responseFromServer = "";

        try {
            long startTime = System.currentTimeMillis();
            URL uri = new URL(url);

            // An https URL is opened as an HttpsURLConnection; both branches end up using conn the
            // same way.
            if(url.contains("https://")){
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) uri.openConnection(); // Open a HTTP connection to the URL
                conn = httpsURLConnection;

            }else{
                conn =  (HttpURLConnection) uri.openConnection(); // Open a HTTP connection to the URL

            }

            long end = System.currentTimeMillis();
            end = end - startTime;
            System.out.println("UPLOADED CONNECTION:"+end);
            conn.setRequestMethod("POST");
            conn.setDoInput(true); // Allow Inputs
            conn.setDoOutput(true); // Allow Outputs
            // Allows 30 seconds to connect and 90 seconds for each read.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(90000);
            conn.setRequestProperty("enctype", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            OutputStream outputStream = conn.getOutputStream();
            System.out.println("UPLOADED STREAM 1:"+end);


            dos = new DataOutputStream(outputStream);
            System.out.println("UPLOADED STREAM 2:"+(System.currentTimeMillis()-startTime));
            long count = 0;
            FileInputStream fileInputStream;
            int chunkSize;
            // Every file is sent under the same form field name "file[]", with its own file name.
            for (int i = 0; i < files.size(); i++){
                fileInputStream = new FileInputStream((File) files.get(i)); // Open a input stream to the file


                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"file[]\"; filename=\""
                        + ((File) files.get(i)).getName() + "\"" + lineEnd);
                dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
                dos.writeBytes(lineEnd);

                // Reads up to 524288 bytes at a time, sized by what the stream reports as
                // available.
                int remainingDataLen = fileInputStream.available();
                chunkSize = Math.min(remainingDataLen,512 * 1024);
                byte [] writeBuffer = new byte[chunkSize];

                // Read file
                int dataLen = fileInputStream.read(writeBuffer,0,chunkSize);


                // Stops once read returns 0 or -1. count sums the bytes read and is used only in
                // the log.
                while(dataLen >0){
                    count += dataLen ;
                    dos.write(writeBuffer,0,chunkSize);
                    remainingDataLen = fileInputStream.available();
                    chunkSize = Math.min(remainingDataLen,512 * 1024);
                    dataLen = fileInputStream.read(writeBuffer,0,chunkSize);
                }

                dos.writeBytes(lineEnd);
                fileInputStream.close();
            }

            System.out.println("UPLOADED WRITE: "+count+" Bytes : "+(System.currentTimeMillis()-startTime));
            // Splits "id=7&name=clip" into the fields id=7 and name=clip.
            String[] variableList = param.split("&");
            System.out.println("UPLOADED SPLIT:"+(System.currentTimeMillis()-startTime));
            long start = System.currentTimeMillis();
            for(int i = 0 ; i< variableList.length ;i++){
                String value = variableList[i];
                if(value.contains("=")){
                    String[] variableSplit = variableList[i].split("=");
                    // A piece such as "a=" splits to one element and is skipped, and "a=b=c" sends
                    // only "b" for field a.
                    if(variableSplit.length >= 2){
                        dos.writeBytes(twoHyphens + boundary + lineEnd);
                        dos.writeBytes("Content-Disposition: form-data; name=\""+variableSplit[0]+"\"" + lineEnd);
                        dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
                        dos.writeBytes(lineEnd);
                        dos.writeBytes(variableSplit[1]);
                        dos.writeBytes(lineEnd);
                    }

                }
            }
            long end3 = System.currentTimeMillis() ;
            System.out.println("UPLOADED POST WRITE:"+(end3 - start));
            // The closing boundary ends the body before the response is requested.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush(); // finish upload...

            dos.close();
            System.out.println("UPLOADED POST WRITE :"+(System.currentTimeMillis()-start));
            conn.connect();

            BufferedReader reader = null;
            // Codes below 400 are read from the normal stream and all others from the error
            // stream, so an error body is returned as well.
            if (conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }

            StringBuilder sb = new StringBuilder();
            // Lines are joined with no separator, so line breaks in the response are lost.
            for (String line = null; (line = reader.readLine()) != null; ) {
                sb.append(line);
            }
            reader.close();

            responseFromServer = sb.toString();
            System.out.println("Server response:"+responseFromServer);

            end3 = System.currentTimeMillis();
            System.out.println("UPLOADED POST RESPONSE :"+(end3 - start));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            // Disconnects on every path, including after an exception.
            try {
                if (conn != null)
                    conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseFromServer;
    }
    @NonNull
    @Override
    public Result doWork() {
        try{
            // Falls back to 5000000 when the key is missing; this value is only logged.
            long maxUploadFilesSize = getInputData().getLong("max_upload_bytes",5000000);
            String videoURL = getInputData().getString("url");
            String createVideoURl = getInputData().getString("requestParams");
            // If requestParams is null, the string becomes "null&requestSource=uploadWorker", and
            // the "null" piece has no '=' so uploadFiles skips it.
            createVideoURl += "&requestSource=uploadWorker";

            System.out.println("<<RecordingWorker :(Running) max upload bytes are " + maxUploadFilesSize);
            // listFiles returns null when the folder does not exist, and sortFiles then throws.
            // The outer catch ends the job with success.
            File[] files = sortFiles(new File(context.getFilesDir()+"/recorderData").listFiles());
            ArrayList<File> fileToUpload = new ArrayList<>();
            String requestStatus = null;
            if(files.length >0){
                long totalBytes = 0;
                for (int f = 0; f < files.length; f++) {
                    // The limit is checked before a file is added, so the total can go past it by
                    // one file: with a 5000000 limit and 3000000-byte files, two are taken
                    // (6000000) and the third stops the loop.
                    if(totalBytes > RecorderConfig.maxUploadBytes){
                        break;
                    }
                    File file = files[f];
                    String name = file.getName();
                    long size = file.length() ;
                    // throws for files that do not follow the recorder naming
                    Integer.parseInt(name.split("-")[2]);
                    // Empty files are skipped and do not count toward the total.
                    if(size > 0){

                        fileToUpload.add(file);
                        totalBytes += size;
                    }
                }

                // After sorting, files[0] is the newest recording.
                System.out.println("<<RecordingWorker :(Has File)  "+files[0].getName());
                requestStatus = uploadFiles(videoURL, createVideoURl, fileToUpload);
            }
            System.out.println("<<RecordingWorker :(Done)  "+requestStatus);
            // Success is returned even when uploadFiles returned null.
            return Result.success();

        }catch (Exception e){

        }

        return Result.success();
    }

}
