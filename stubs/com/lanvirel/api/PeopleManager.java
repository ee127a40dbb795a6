// Stand-in for the device SDK's account store: keeps the saved account in memory.
package com.lanvirel.api;

import com.lanvirel.common.people.People;

public class PeopleManager {

    private People mPeople;

    public void savePeople(People people) {
        mPeople = people;
    }

    public void deletePeople() {
        mPeople = null;
    }

    public People getPeople() {
        return mPeople;
    }
}
