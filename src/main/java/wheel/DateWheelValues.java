package wheel;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

/**
 * The date picker's date value under the app's name (DateWheelValues.of(date)).
 */
public class DateWheelValues extends DateEntity {
}
