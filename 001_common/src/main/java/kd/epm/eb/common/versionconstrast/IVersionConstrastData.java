package kd.epm.eb.common.versionconstrast;

/**
 * A row of a version comparison: its row id and its position (row and column sequence) in the
 * compared report. Nodes of the member tree and the compared cells both carry it.
 */
public interface IVersionConstrastData {

    Long getId();

    void setId(Long id);

    /**
     * Positions are read as Integer, so an implementation may report null before a setter has run.
     */
    Integer getRowSeq();

    void setRowSeq(int rowSeq);

    Integer getColSeq();

    void setColSeq(int colSeq);
}
