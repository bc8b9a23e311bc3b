/*
 * Immutable payload for deleting a subject: its type, its id as a string and the device's udid.
 * All three are set once in the constructor and read through getters.
 */
package com.lorrarex.doraemon.api.model.request;

public class DeleteSubjectRequest {

    private final SendAndDeleteSubjectType sendAndDeleteSubjectType;
    private final String subjectId;
    private final String udid;


    public DeleteSubjectRequest(SendAndDeleteSubjectType sendAndDeleteSubjectType, String subjectId, String udid) {
        this.sendAndDeleteSubjectType = sendAndDeleteSubjectType;
        this.subjectId = subjectId;
        this.udid = udid;
    }

    public SendAndDeleteSubjectType getSendAndDeleteSubjectType() {
        return sendAndDeleteSubjectType;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getUdid() {
        return udid;
    }
}
