package com.talvitix.chevrolet.objects;

/**
 * ImageType 1 is the car, 2 the car licence and 3 the insurance.
 */
public class UpdateCarImageData {
    public int carID;
    public int ImageType;
}
