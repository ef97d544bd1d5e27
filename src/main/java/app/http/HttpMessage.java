/*
 * Base for HTTP requests and responses: a raw body buffer plus headers kept as a map from name to
 * a list of values, looked up ignoring case.
 */
package app.http;

import java.util.ArrayList;
import java.util.List;

public abstract class HttpMessage implements Cloneable {

    public final ByteBuilder body = new ByteBuilder();

    //case-insensitive
    public final CaseInsensitiveMap headers;



    public HttpMessage() {
        headers = new CaseInsensitiveMap();
    }

    /**
     * A shallow clone, so the copy shares this message's body and headers objects, and a change to
     * one shows in the other.
     */
    public final HttpMessage copy() {

        HttpMessage obj = null;
        try {
            obj = (HttpMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.getMessage();
        }
        return obj;



    }


    public final String getHeader(String name) {

        List<String> list = (List<String>) headers.getIgnoreCase(name);
        if(list !=null && list.size() !=0) {
            return list.get(0);
        }else
            return null;
    }



    public final boolean isChunked(){
        return getHeader("Transfer-Encoding") !=null &&

                getHeader("Transfer-Encoding").equalsIgnoreCase("chunked");
    }



    public final void addHeader(String name, String value, boolean replaceExisting) {
        if(value == null)
            return;

        // The stored list is changed in place and put back, so repeated calls with the same name
        // collect values in order: a then b gives [a, b], unless replaceExisting clears the list
        // first.
        List<String> list =  (List<String>)headers.getIgnoreCase(name);
        if(list == null)
            list = new ArrayList<>();

        if(replaceExisting) {
            list.clear();
        }
        list.add(value);
        headers.putIgnoreCase(list, name);
    }

}
