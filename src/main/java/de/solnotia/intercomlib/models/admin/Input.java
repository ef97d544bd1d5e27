/*
 * Models a numbered intercom input, built either from response headers or by the shared parsing in
 * InputOutput, and converts input names to and from a comma list of Base64 values.
 * newFromHeaderData and getNames use the same encoding pair. A name list written by getNames
 * therefore lines up, position by position, with the inputs read back.
 */
package de.solnotia.intercomlib.models.admin;

import android.text.TextUtils;

import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import net.digest.Encoding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Input extends InputOutput {


    /**
     * @param id the input id.
     */
    public Input(int id) {
        this.id = id;
    }

    public Input(int id, String peripheral) {
        this.id = id;
        this.peripheral = peripheral;
    }

    public Input(int id, String name, boolean statusOpen, String peripheral) {
        this.id = id;
        this.name = name;
        this.statusOpen=statusOpen;
        this.peripheral=peripheral;
    }

    public Input(Input input) {
        this.id = input.id;
        this.name = input.name;
        this.peripheral = input.peripheral;
    }

    /**
     * Inputs are numbered from 1 in header order. The count comes from "inputs"; when that is
     * missing, zero or not a number, the longer of the name and status lists is used. For example,
     * names "a,b" with statuses "open" give two inputs, input 1 open and input 2 closed. Blank
     * names stay undecoded, and any other failure returns null rather than a partial list.
     */
    public static List<Input> newFromHeaderData(Map<String, ? extends Object> headers) {
        List<Input> allInputs = null;
        try {
            allInputs = new ArrayList<>();
            String numberOfInputOutputValue = AppUtils.firstStringOf(headers.get("inputs"));

            int numberOfInputOutput=0;
            try {
                if(numberOfInputOutputValue!=null) {
                    numberOfInputOutput = Integer.valueOf(numberOfInputOutputValue);
                }
            }catch (Exception e){
                // not a number: count is taken from the lists below
            }

            String[] names = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("inputnames")), false);

            String[] statuses = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("inputstatuses")), false);
            String[] peripheralNames = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("peripherals")), false);

            if(numberOfInputOutput==0 && names!=null && statuses!=null){
                numberOfInputOutput = names.length>=statuses.length ? names.length : statuses.length;
            }

            for (int i = 0; i < numberOfInputOutput; ++i) {
                boolean statusOpen=false;
                // When a list is shorter than the count, the remaining inputs stay closed, unnamed
                // or without a peripheral.
                if(i< statuses.length){
                    statusOpen = "open".equals(statuses[i]);
                }

                String name=null;
                if(i < names.length ){
                    name = names[i];
                    if(name!=null && name.trim().length()>0){
                        name=Encoding.decodeBase64Utf16(name);
                    }
                }
                String peripheralName=null;
                if(i < peripheralNames.length ){
                    peripheralName = peripheralNames[i];
                }

                allInputs.add(new Input(i + 1, name, statusOpen, peripheralName));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return allInputs;
    }

    /**
     * Blank or missing names become empty fields, so positions still match the input order. An
     * empty list gives an empty string.
     */
    public static String getNames(List<Input> inputs) {
        String names = null;
        List<String> namesList= new ArrayList<>();
        for(Input input: inputs){
            String tmp = input.getRealName();
            if(tmp!=null && tmp.trim().length()>0){
                tmp = Encoding.base64EncodeUtf16(tmp);
            } else {
                tmp = "";
            }
            namesList.add(tmp);
        }

        names = TextUtils.join(",", namesList);
        return names;
    }

    public String getRealName() {
        return name;
    }

    /**
     * Builds a fallback title from the localized common_input string and the id. getName uses it
     * when no real name is set.
     */
    @Override
    public String getTitle() {
        return IntercomApp.appContext.getResources().getString(R.string.common_input) + " " + id;
    }


    @Override
    public String toString() {
        return "Input{" +
                "id=" + id +
                ", peripheral='" + peripheral + '\'' +
                '}';
    }

    /**
     * Combines id and peripheral, the same fields equals compares, so equal inputs hash alike.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (peripheral != null ? peripheral.hashCode() : 0);
        return result;
    }
}
