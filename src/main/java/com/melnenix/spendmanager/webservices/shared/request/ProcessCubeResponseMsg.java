/*
 * Response to a cube-processing request carrying a cube id and a job id, both null until set; with
 * no declared constructor, Java's default one calls Response's no-argument constructor.
 */
package com.melnenix.spendmanager.webservices.shared.request;

public class ProcessCubeResponseMsg extends Response {

    private static final long serialVersionUID = -1127631672766341462L;

    private String cubeId;
    private Integer jobId;

    public String getCubeId() {
        return cubeId;
    }

    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }
}
