package com.qualeza.android.bocheke.parser;

import com.qualeza.android.bocheke.beans.PersonInfo;

import java.util.ArrayList;

/**
 * Concrete MainParser for PersonInfo whose two parse methods ignore their input and return null
 * for any string.
 */
public class PersonInfoParser extends MainParser<PersonInfo> {
    @Override
    public PersonInfo parseData(String string) {

        return null;
    }

    @Override
    public ArrayList<PersonInfo> parseDataToList(String string) {
        return null;
    }
}
