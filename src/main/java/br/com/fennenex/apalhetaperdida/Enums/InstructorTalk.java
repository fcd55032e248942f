/*
 * Holds two speech strings for each of the ZOMBIE, A_CHORD and CAPTAIN instructors.
 * fromInstructors maps an Instructor2 to its pair, and every other instructor falls back to
 * DEFAULT.
 */
package br.com.fennenex.apalhetaperdida.Enums;

public enum InstructorTalk {

    ZOMBIE ("rAA URr!!", "GRR MRR!!"),
    A_CHORD  ("ZIP ZAP", "BIP BOP"),
    CAPTAIN ("GrrRRr", "ROOF ROOF"),
    DEFAULT ("", "");


    String talkA;
    String talkB;

    InstructorTalk(String talkA, String talkB) {
        this.talkA = talkA;
        this.talkB = talkB;
    }

    public String getTalkA() {
        return talkA;
    }
    public String getTalkB() {
        return talkB;
    }

    /**
     * A null instructor throws NullPointerException, because Java's switch cannot take a null
     * enum.
     */
    public static InstructorTalk fromInstructors(Instructor2 instructor) {
        switch(instructor){
            case ZOMBIE: return InstructorTalk.ZOMBIE;
            case A_CHORD: return InstructorTalk.A_CHORD;
            case CAPTAIN: return InstructorTalk.CAPTAIN;
            default: return InstructorTalk.DEFAULT;
        }
    }
}
