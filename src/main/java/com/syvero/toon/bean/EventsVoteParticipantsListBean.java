/*
 * Pairs a participant's image string with a name. The only constructor takes both, so every
 * instance is built with the two values, though either may be null.
 */
package com.syvero.toon.bean;

public class EventsVoteParticipantsListBean {


    public String ParticipantsImage;
    public String ParticipantsName;

    public String getParticipantsImage() {
        return ParticipantsImage;
    }

    public void setParticipantsImage(String participantsImage) {
        ParticipantsImage = participantsImage;
    }

    public String getParticipantsName() {
        return ParticipantsName;
    }

    public void setParticipantsName(String participantsName) {
        ParticipantsName = participantsName;
    }

    public EventsVoteParticipantsListBean(String participantsImage, String participantsName) {
        ParticipantsImage = participantsImage;
        ParticipantsName = participantsName;

    }
}
