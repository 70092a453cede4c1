package com.omnissa.vdi.mfwj;

/**
 * Stand-in for the service framework's service interface (the framework is the host program and
 * cannot be had here): what the framework calls on a service it hosts.
 */
public interface IService {
    boolean Init(String initData);

    boolean Exit();

    void Pause();

    void Continue();

    WorkItem CreateWorkItem();
}
