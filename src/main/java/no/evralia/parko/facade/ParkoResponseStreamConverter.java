/*
 * Converts a response body to objects: it reads the whole stream into one string and deserializes
 * it with Gson into the type the executor asks for. One instance is created on first use and
 * shared after that.
 */
package no.evralia.parko.facade;

import com.tortevio.aquarius.net.evo.ResponseStreamConverter;
import com.tortevio.aquarius.net.evo.ResponseStreamConverterException;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class ParkoResponseStreamConverter implements ResponseStreamConverter {
    private static ResponseStreamConverter INSTANCE = null;

    public static ResponseStreamConverter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ParkoResponseStreamConverter();
        }
        return INSTANCE;
    }

    @Override
    public Object read(InputStream responseStream, Type returnType) throws ResponseStreamConverterException {
        String jsonString;
        try {
            // A read failure is reported as a converter exception carrying the I/O message.
            jsonString = stringFromResponseStream(responseStream);
        } catch (IOException e) {
            throw new ResponseStreamConverterException("Could not read response stream. Msg: " + e.getLocalizedMessage());
        }

        // A new Gson with default settings is used for every response.
        Gson gson = new Gson();
        return gson.fromJson(jsonString, returnType);
    }

    private String stringFromResponseStream(InputStream is) throws IOException {
        // With no charset given, InputStreamReader uses the platform default, which is UTF-8 on
        // Android.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        String line;
        // readLine drops line endings, so lines are joined with nothing between them; for JSON
        // this is harmless outside string values, e.g. "{\n\"a\":1\n}" becomes {"a":1}.
        while ((line = br.readLine()) != null) {
            builder.append(line);
        }
        // Closing the reader also closes the response stream; if readLine throws, this line is not
        // reached.
        br.close();
        return builder.toString();
    }
}
