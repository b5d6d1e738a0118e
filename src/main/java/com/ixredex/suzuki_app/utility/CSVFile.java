/*
 * Reads an entire byte stream of comma-separated lines into a list holding one String array per
 * line, then closes the stream. Since the stream is closed in every case, each instance can only
 * be read once.
 */
package com.ixredex.suzuki_app.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVFile {
    InputStream inputStream;

    public CSVFile(InputStream inputStream){
        this.inputStream = inputStream;
    }

    public List read() throws RuntimeException {
        List resultList = new ArrayList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // This is a plain comma split with no quote handling, so the quoted text "b,c"
                // becomes two fields. String.split also drops trailing empty fields: "a,b,,"
                // yields two fields.
                String[] row = line.split(",");
                resultList.add(row);
            }
        }
        catch (IOException ex) {
            // The finally block still closes the stream before this exception leaves the method.
            throw new RuntimeException("Error in reading CSV file: "+ex);
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: "+e);
            }
        }
        return resultList;
    }
}
