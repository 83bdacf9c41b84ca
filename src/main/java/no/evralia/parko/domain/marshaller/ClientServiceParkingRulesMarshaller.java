package no.evralia.parko.domain.marshaller;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.domain.services.ClientServiceParkingRules;
import no.evralia.parko.domain.services.ParkingRulesCategory;
import no.evralia.parko.transport.TClientServiceParkingRules;
import no.evralia.parko.transport.TClientServiceParkingRulesCategory;

public class ClientServiceParkingRulesMarshaller {

    public static ParkingRulesCategory toParkingRulesCategory(TClientServiceParkingRulesCategory tCategory) {
        // Copies images, title and icon without change or checks.
        return new ParkingRulesCategory(tCategory.images, tCategory.title, tCategory.icon);
    }

    public static ClientServiceParkingRules toDomain(TClientServiceParkingRules parkingRulesService) {
        ClientServiceParkingRules rules = null;
        if (parkingRulesService != null) {
            List<ParkingRulesCategory> categories = toDomainCategories(parkingRulesService.categories);
            rules = new ClientServiceParkingRules(parkingRulesService.imagePath, categories);
        }

        return rules;
    }

    private static List<ParkingRulesCategory> toDomainCategories(TClientServiceParkingRulesCategory[] tCategories) {
        List<ParkingRulesCategory> categories = new ArrayList<ParkingRulesCategory>();
        // A present section needs a non-null categories array, or the loop throws
        // NullPointerException; an empty array gives an empty list.
        for (TClientServiceParkingRulesCategory tCategory : tCategories) {
            ParkingRulesCategory category = toParkingRulesCategory(tCategory);
            categories.add(category);
        }

        return categories;
    }
}
