/*
 * Runs named cloud script functions through PlayFabApi on one background thread and caches each
 * function's parsed JSON result under the function name. initialize must be called first, because
 * it creates the cache and replaces any earlier executor with a new single-thread one.
 * processFunctionNames queues one task that runs the listed functions in array order, and
 * getCachedJson and hasCachedValue read the cache for callers. A call or parse that fails is
 * swallowed, so that function just has no cache entry.
 */
package com.taltavik.riextensions.playfab.Automation;

import com.taltavik.platform.DictionaryKeyValue;

import lib.cloud.CloudScriptRequest;
import lib.cloud.CloudScriptResult;
import lib.cloud.PlayFabApi;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayFabCloudScript
{

    /**
     * Keyed by function name and null until initialize runs, so a runCloudScript call before then
     * throws inside its try and stores nothing.
     */
    public static DictionaryKeyValue cloudValues = null;
    public static ExecutorService executor;

    public static void executeFunction(final String functionName)
    {
        runCloudScript(functionName);
    }

    public static void shutdownExecutor()
    {
        if (executor != null)
        {
            // shutdownNow interrupts a batch that is still running, and clearing the field lets
            // initialize install a fresh executor.
            executor.shutdownNow();
            executor = null;
        }
    }

    public static void runCloudScript(String functionName)
    {
        try
        {
            CloudScriptRequest request = new CloudScriptRequest();
            request.functionName = functionName;
            Boolean.valueOf(true);
            // The call blocks until the result returns, and the function result must be a Map; any
            // other type throws a ClassCastException that the catch below swallows.
            Map result = (Map) ((CloudScriptResult) PlayFabApi.executeCloudScript(request).result).functionResult;
            if (result != null)
            {
                if (result.get("messageValue") != null)
                {
                    // Only a non-null "messageValue" is cached, parsed as a JSON object; a
                    // non-string or malformed value throws and leaves the cache unchanged.
                    cloudValues.put(functionName, new JSONObject((String) result.get("messageValue")));
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    public static JSONObject getCachedJson(String functionName)
    {
        try
        {
            // A null cache throws here and is caught, so the method returns null, the same as for
            // an unknown name.
            if (cloudValues.containsKey(functionName))
            {
                return (JSONObject) cloudValues.getOrDefault(functionName, null);
            }
        }
        catch (Exception e)
        {

        }
        return null;
    }

    public static boolean hasCachedValue(String functionName)
    {
        if (cloudValues != null)
        {
            return cloudValues.containsKey(functionName);
        }
        return false;
    }

    public static void initialize()
    {
        cloudValues = new DictionaryKeyValue();
        try
        {
            shutdownExecutor();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        executor = Executors.newSingleThreadExecutor();
    }

    public static void processFunctionNames(final String json)
    {


        try
        {
            // Before initialize or after shutdownExecutor the executor is null, so this throws and
            // the whole batch is dropped silently.
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {

                    try
                    {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("functionNames"))
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("functionNames");
                            // executeFunction swallows its own errors, so one failing function
                            // does not stop the rest, but a non-string entry makes getString throw
                            // and skips every later name.
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                executeFunction(jsonArray.getString(i));
                            }
                        }
                        passThrough(true);
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
        }
        catch (Exception ex)
        {

        }

    }

    public static boolean passThrough(boolean v)
    {
        return v;
    }


}
