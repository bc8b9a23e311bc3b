package com.lorrarex.doraemon.receiver.process;

import android.content.Context;

import com.lorrarex.doraemon.api.model.response.Bonus;
import com.lorrarex.doraemon.api.model.response.PushMessageData;
import com.lorrarex.doraemon.util.BonusUtils;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class BonusPushUriProcessor implements PushUriProcessor {


    @Override
    public boolean process(String messageString, Context context) throws URISyntaxException {

        PushMessageData pushMessageData = new Gson().fromJson(messageString, PushMessageData.class);
        URI uri = new URI(pushMessageData.getUri());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();

        // A URI with no query makes this split throw on null, and a parameter without "=" throws
        // on index 1; PushUriProcessController catches both. A repeated key keeps its last value
        // and leaves the map smaller.
        String[] parameters = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < parameters.length; i++) {
            map.put(parameters[i].split("=")[0],
                    parameters[i].split("=")[1]);
        }

        if (!isBonusUri(scheme, host, path, map)) {
            return false;
        }

        // isBonusUri only checks the map size and the two URL keys, so a missing or non-numeric st
        // or et makes Long.parseLong throw here.
        long start = Long.parseLong(map.get("st"));
        long end = Long.parseLong(map.get("et"));
        Bonus bonus = new Bonus(map.get("snowUrl"), map.get("stampUrl"), start, end);
        BonusUtils.saveAndPostBonus(bonus);

        return false;
    }

    private static boolean isBonusUri(String scheme, String host, String path, Map<String, String> map) {
        if ("lorrarex".equalsIgnoreCase(scheme) && "squaremap".equalsIgnoreCase(host)
                && "/bonus".equals(path)) {
            // The two image URLs plus the start and end times read in process.
            if (map.size() == 4 && map.containsKey("snowUrl") && map.containsKey("stampUrl")) {
                return true;
            }
        }
        return false;
    }

}
