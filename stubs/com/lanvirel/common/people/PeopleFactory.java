// Stand-in for the device SDK's account factory.
package com.lanvirel.common.people;

public class PeopleFactory {

    public static People createPeople(String accessToken, String userId, String serviceSecurity, long timeDiff) {
        return new People(accessToken, userId, serviceSecurity, timeDiff);
    }
}
