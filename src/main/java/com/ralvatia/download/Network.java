package com.ralvatia.download;

public interface Network {
    /**
     * @param request Request to process
     * @return A {@link NetworkResponse} with data and caching metadata
     * @throws NetroidError if there is an unrecoverable problem performing the network request
     */
    public NetworkResponse performRequest(Request<?> request) throws NetroidError;
    
    /**
     * Set delivery to Network
     * 
     * @param delivery
     */
    public void setDelivery(Delivery delivery);
}
