/*
 * Turns the print service's JSON responses into app state and builds the JSON bodies the app sends
 * back. parseAndStoreDeviceJson calls resetState first and fills printerData, the secure-release
 * flags, the static legacy-mode flag and the media-size key; the location, host, region and
 * pay-type parsers then add to that same state, so the device parse has to come first. The default
 * media size chosen during the device parse is the key used to look up both the per-page prices
 * and the media-size capability, which createDocumentTicket later puts into the ticket. Each
 * parser counts missing keys instead of throwing and returns true only when none are missing, but
 * a value of the wrong JSON type still throws from Gson's getAs methods. Token parsing fills the
 * token, refresh token and expiry fields that accessTokenAvailable and buildTokenRefreshPayload
 * read.
 */
package velvenia.velvenia.network;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velvenia.velvenia.MainActivity;
import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.model.Connector;
import velvenia.velvenia.model.CountryData;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaHostData;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.model.Range;
import velvenia.velvenia.model.payment.PaymentScheme;
import velvenia.velvenia.model.payment.schemes.AccountQuotaPaymentScheme;
import velvenia.velvenia.model.payment.schemes.AdyenPaymentScheme;
import velvenia.velvenia.model.payment.schemes.EasyPayPaymentScheme;
import velvenia.velvenia.model.payment.schemes.EnvisionWarePaymentScheme;
import velvenia.velvenia.model.payment.schemes.FrisbiiPaymentScheme;
import velvenia.velvenia.model.payment.schemes.VelveniaPaymentScheme;

// This class takes API responses and sets their data into the corresponding data model
// or creates request payloads from the app data.
public class NetworkAdapter {
    /**
     * Fallback media-size key in the "first x second" form that setDefaultMediaSizeAndColor splits
     * on "x". The first part becomes the height and the second the width, and the whole string is
     * also the lookup key into the prices and mediaSize objects.
     */
    private static final String A4 = "297000x210000";

    // This parameter is used to enable Velvenia in legacy mode, even without having the required legacy info in the device response
    private static final boolean hardcodeLegacyModeEnabled = false;

    /**
     * Static, so it is shared by every instance. setLegacyMode sets it during each device parse,
     * and createDocumentTicket reads it through isLegacyMode.
     */
    private static boolean useLegacyFileService = false;
    /**
     * These flags are filled from the device JSON's "flags" object. secureReleaseEnabled starts
     * out equal to secureReleaseAvailable after each parse.
     */
    public boolean secureReleaseAvailable, secureReleaseOptional, shouldDeferRelease, secureReleaseEnabled;
    public String secureReleaseCode;
    public PrinterData printerData;
    public Connector deviceConnector;
    public VelveniaHostData velveniaHostData;

    /**
     * setAcceptedPaymentSchemes replaces this list as a whole, and only when a pay-types response
     * has a non-empty array.
     */
    public List<PaymentScheme> acceptedPaymentSchemes = new ArrayList<>();

    /**
     * parseAndStoreLocationJson fills hostId and regionId; resetState clears both to empty
     * strings.
     */
    String hostId;
    String regionId;
    String locationId;
    String domain;
    Boolean printerIsOnline;
    String accessToken;
    /**
     * Set from the device JSON's deviceId, the same value that is given to
     * printerData.setDeviceId.
     */
    String printerUId;
    /**
     * Holds the documentId from the last successful parseAndStoreDocumentCreatedJson.
     */
    String jobUid;
    String orderUId;
    String orderDisplayId;
    /**
     * Absolute expiry time in epoch milliseconds, derived from the token response's expires_in
     * seconds. resetState does not touch it, but it clears accessToken, which is enough for
     * accessTokenAvailable to report false.
     */
    long accessTokenExpiry;
    String refreshToken;
    int lastHttpStatusCode;
    private CountryData countryData;

    /**
     * Key of the default media size, taken from capabilities.defaults.format or else A4.
     * setColorSettings and setMediaSize both look up by this key, so it must be set before either
     * of them runs.
     */
    private String defaultMediaSize;
    private JsonObject mediaSizeObj;

    /**
     * A new adapter starts from the same cleared state that every device parse starts from.
     */
    NetworkAdapter() {
        resetState();
    }

    /**
     * Replaces the model objects with fresh ones rather than clearing them, so references held
     * elsewhere to the old printerData, countryData or velveniaHostData keep the old data.
     */
    private void resetState() {
        countryData = new CountryData();
        velveniaHostData = new VelveniaHostData("");
        printerData = new PrinterData();
        domain = "";
        locationId = "";
        printerUId = "";
        hostId = "";
        orderDisplayId = "";
        orderUId = "";
        regionId = "";
        secureReleaseEnabled = false;
        shouldDeferRelease = false;
        secureReleaseCode = "";
        printerIsOnline = false;
        lastHttpStatusCode = 0;
        jobUid = "";
        accessToken = "";
        defaultMediaSize = A4;
        mediaSizeObj = new JsonObject();
    }

    /**
     * Requires a non-empty token with more than 10 minutes (600000 ms) left. For example, an
     * expiry 15 minutes away gives 900000 > 600000, which is true; 9 minutes gives 540000, which
     * is false, so callers renew the token before it actually runs out.
     */
    boolean accessTokenAvailable() {
        if (accessToken.isEmpty()) return false;
        Date now = new Date();
        long millisLeft = accessTokenExpiry - now.getTime();
        long minMillis = 600000;
        return millisLeft > minMillis;
    }

    /**
     * Clears all state, then reads the device response. Each missing required key (domain,
     * locationId, printer, descriptions, deviceId, displayId, prices, flags, defaults) and a
     * failed color or media parse adds one error, and the result is true only with zero errors.
     * Optional keys fall back to defaults without counting as errors.
     */
    boolean parseAndStoreDeviceJson(JsonObject json) {
        resetState();
        int errors = 0;
        JsonObject capabilities = new JsonObject();
        // Whether connectorId is present is what switches legacy mode: with it the file service is
        // used, without it legacy mode is turned on.
        JsonElement connectorIdElement = json.get("connectorId");
        if (connectorIdElement != null) {
            printerData.setConnectorId(connectorIdElement.getAsString());
            setLegacyMode(false);
        } else {
            setLegacyMode(true);
        }

        JsonElement domainElement = json.get("domain");
        if (domainElement != null) {
            domain = domainElement.getAsString();
        } else {
            errors++;
        }

        JsonElement locationElement = json.get("locationId");
        if (locationElement != null) {
            locationId = locationElement.getAsString();
        } else {
            errors++;
        }
        // A missing status counts as online, but the printerEnabled flag is ANDed in afterwards.
        // For example, status "ONLINE" with printerEnabled false ends up offline, and a flags
        // object without printerEnabled forces offline.
        JsonElement statusElement = json.get("status");
        if (statusElement != null) {
            printerIsOnline = statusElement.getAsString().equals("ONLINE");
        } else {
            printerIsOnline = true;
        }
        // Without "printer", capabilities stays an empty object, so the later capability lookups
        // get null and count errors instead of throwing.
        JsonElement capabilitiesElement = json.get("printer");
        if (capabilitiesElement != null) {
            capabilities = capabilitiesElement.getAsJsonObject();
        } else {
            errors++;
        }

        JsonElement descriptionElement = json.get("descriptions");
        if (descriptionElement != null) {
            JsonObject descriptionJson = descriptionElement.getAsJsonObject();
            JsonElement publicElement = descriptionJson.get("public");
            if (publicElement != null) {
                JsonObject pubDescJson = publicElement.getAsJsonObject();
                JsonElement printerNameElement = pubDescJson.get("name");
                if (printerNameElement != null) {
                    printerData.setName(printerNameElement.getAsString());
                }
                JsonElement longDescriptionElement = pubDescJson.get("longDescription");
                if (longDescriptionElement != null) {
                    printerData.setPrinterDescription(longDescriptionElement.getAsString());
                }

                // locationDescription defaults to an empty string, while name, longDescription and
                // display name are left unset when absent.
                JsonElement locDescElement = pubDescJson.get("locationDescription");
                if (locDescElement != null) {
                    printerData.setLocationDescription(locDescElement.getAsString());
                } else {
                    printerData.setLocationDescription("");
                }
            }

            JsonElement localElement = descriptionJson.get("local");
            if (localElement != null) {
                JsonObject localDescJson = localElement.getAsJsonObject();
                JsonElement printerDisplayNameElement = localDescJson.get("name");
                if (printerDisplayNameElement != null) {
                    printerData.setDisplayName(printerDisplayNameElement.getAsString());
                }
            }
        } else {
            errors++;
        }

        JsonElement deviceIdElement = json.get("deviceId");
        if (deviceIdElement != null) {
            printerData.setDeviceId(deviceIdElement.getAsString());
            printerUId = deviceIdElement.getAsString();
        } else {
            errors++;
        }

        JsonElement displayIdElement = json.get("displayId");
        if (displayIdElement != null) {
            printerData.setVelveniaId(displayIdElement.getAsString());
        } else {
            errors++;
        }

        // Only the presence of this key is checked; its value is never read.
        JsonElement lptOneFamiliesElement = capabilities.get("envisionWareLptOnePrinterFamilies");
        if (lptOneFamiliesElement != null) {
            printerData.markAsEnvisionWareDevice(true);
        }


        // The prices object must exist; only startPrice inside it is optional and defaults to 0.
        JsonElement jsonResponseElement = capabilities.get("prices");
        if (jsonResponseElement != null) {
            JsonObject priceJson = jsonResponseElement.getAsJsonObject();
            JsonElement startPriceElement = priceJson.get("startPrice");
            if (startPriceElement != null)
                printerData.setMinPrice(startPriceElement.getAsInt());
            else
                printerData.setMinPrice(0);
        } else {
            errors++;
        }


        JsonElement flagElement = capabilities.get("flags");
        if (flagElement != null) {
            JsonObject flagObject = flagElement.getAsJsonObject();
            JsonElement duplexEnabledElement = flagObject.get("duplexEnabled");
            if (duplexEnabledElement != null) {

                printerData.setDuplexPossible(duplexEnabledElement.getAsBoolean());
            } else {
                printerData.setDuplexPossible(false);
            }
            JsonElement duplexDefaultElement = flagObject.get("duplexDefault");
            if (duplexDefaultElement != null) {
                printerData.setDuplexDefault(duplexDefaultElement.getAsBoolean());
            } else {
                printerData.setDuplexDefault(false);
            }
            JsonElement printerEnabledElement = flagObject.get("printerEnabled");
            if (printerEnabledElement != null) {
                printerIsOnline = printerIsOnline && printerEnabledElement.getAsBoolean();
            } else {
                printerIsOnline = false;
            }
            // When "flags" is present but releaseEnabled is missing, secure release counts as
            // unavailable.
            JsonElement releaseRequired = flagObject.get("releaseEnabled");
            if (releaseRequired != null) {
                secureReleaseAvailable = releaseRequired.getAsBoolean();
                secureReleaseEnabled = secureReleaseAvailable;
            } else {
                secureReleaseAvailable = false;
                secureReleaseEnabled = false;
            }
            // A missing releaseOptional counts as optional.
            JsonElement releaseOptional = flagObject.get("releaseOptional");
            if (releaseOptional != null) {
                secureReleaseOptional = releaseOptional.getAsBoolean();
            } else {
                secureReleaseOptional = true;
            }
            // True only when the key is present and set to true.
            JsonElement ignoreAvailablePaperFormats = flagObject.get("ignoreAvailablePaperFormats");
            printerData.setIgnoreAvailablePaperFormats((ignoreAvailablePaperFormats != null) && ignoreAvailablePaperFormats.getAsBoolean());
        } else {
            errors++;
        }

        // dummy data, getting initialized
        printerData.setAccessHours("n/a");
        printerData.setOwnerId("n/a");
        printerData.setNumOfPagesIncluded(0);
        printerData.setAvailableOrderPrint(true);
        printerData.setMaxPages(9999);

        // Must run before the color and media parsing, because it sets defaultMediaSize, the key
        // both of them look up.
        if (!setDefaultMediaSizeAndColor(capabilities))
            errors++;

        // Because of short-circuit evaluation, setMediaSize is skipped when setColorSettings
        // fails, so printerData then has no media size object. A failure of either one adds a
        // single error, not two.
        boolean setColorMediaError = !setColorSettings(capabilities) || !setMediaSize(capabilities);
        if (setColorMediaError) {
            Log.d("PRINTER-OFFLINE", "parseAndStoreDeviceJson: PARSING ERROR: ColorSettings or Mediasize");
            errors++;
        }

        Log.d("PRINTER-OFFLINE", "parseAndStoreDeviceJson: Finished parsing device json with " + errors + " errors");
        return errors == 0;
    }

    /**
     * Builds the create-document request body. The ticket holds one page interval from the
     * document's truncated range, the color type integer that setColorSettings stored (0 or 2 for
     * color, 1 or 3 for black), the copies count, fit_to_page fixed at 1, the duplex flag and the
     * stored media-size object. org.json's put can throw JSONException, which is passed on to the
     * caller.
     */
    public JSONObject createDocumentTicket(String deviceId, VelveniaDocument uploadDocument) throws JSONException {
        Range range = uploadDocument.getTruncatedPageRange();
        JSONObject pageRange = new JSONObject();
        JSONObject intervalObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Produces, for example, {"interval":[{"start":1,"end":5}]} for a range with min 1 and max
        // 5.
        intervalObj.put("start", range.getMin());
        intervalObj.put("end", range.getMax());
        jsonArray.put(intervalObj);
        pageRange.put("interval", jsonArray);

        JSONObject ticket = new JSONObject();
        JSONObject colorObj = new JSONObject();
        JSONObject copiesObj = new JSONObject();
        JSONObject fitToPageObj = new JSONObject();
        JSONObject duplexObj = new JSONObject();

        boolean color = uploadDocument.isPrintInColor();
        colorObj.put("type", color ? printerData.getColorType() : printerData.getBlackType());
        copiesObj.put("copies", uploadDocument.getNumberOfCopies());
        fitToPageObj.put("type", 1);
        duplexObj.put("type", uploadDocument.isPrintInDuplex() ? 1 : 0); // possible values: 0 (off), 1 (on)

        ticket.put("color", colorObj);
        ticket.put("copies", copiesObj);
        // This is the capability object that setMediaSize found under defaultMediaSize in the
        // device response.
        ticket.put("media_size", printerData.getMediaSizeObj());
        ticket.put("fit_to_page", fitToPageObj);
        ticket.put("page_range", pageRange);
        ticket.put("duplex", duplexObj);

        JSONObject ticketWrapper = new JSONObject();
        ticketWrapper.put("version", "1.0");
        ticketWrapper.put("print", ticket);

        JSONObject body = new JSONObject();
        body.put("deviceId", deviceId);
        body.put("domain", domain);
        body.put("title", uploadDocument.getTitle());
        body.put("ticket", ticketWrapper);

        // An uploaded PDF file id takes precedence over a remote URL; legacy mode uploads no file
        // to the file service, so it sends the URL. With neither available,
        // MissingResourceException is thrown and no body is returned.
        String pdfFileId = isLegacyMode() ? null : FileManager.getInstance().metaData.pdfFileId;
        if (pdfFileId != null && !pdfFileId.isEmpty()) {
            body.put("pdfFileId", pdfFileId);
        } else if (uploadDocument.getRemoteUrl() != null && !uploadDocument.getRemoteUrl().isEmpty()) {
            body.put("url", uploadDocument.getRemoteUrl());
        } else {
            throw new MissingResourceException("Unable to create document", "NetworkAdapter", "pdfFileId|url");
        }

        return body;
    }

    /**
     * Splits the format string on "x", taking the first part as the height and the second as the
     * width. For example, "297000x210000" gives a height of 297000 and a width of 210000. A format
     * with no "x" throws ArrayIndexOutOfBoundsException, and non-digit parts throw
     * NumberFormatException; both escape from the device parse. Returns false when there is no
     * "defaults" object, leaving defaultMediaSize at the A4 value set by resetState.
     */
    private boolean setDefaultMediaSizeAndColor(JsonObject capabilitiesJson) {
        JsonElement defaultsElement = capabilitiesJson.get("defaults");
        if (defaultsElement != null) {
            JsonObject defaultsJson = defaultsElement.getAsJsonObject();
            JsonElement mediaElement = defaultsJson.get("format");
            if (mediaElement != null) {
                defaultMediaSize = mediaElement.getAsString();
            } else {
                defaultMediaSize = A4;
            }
            printerData.setDefaultMediaWidth(Integer.parseInt((defaultMediaSize.split("x"))[1]));
            printerData.setDefaultMediaHeight(Integer.parseInt((defaultMediaSize.split("x"))[0]));
            setDefaultColor(defaultsJson);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Color becomes the default only for STANDARD_COLOR or CUSTOM_COLOR; any other value sets
     * false. If "color" is missing, printerData keeps its own default.
     */
    private void setDefaultColor(JsonObject jsonResponse) {
        if (jsonResponse != null) {
            JsonElement printTypeElement = jsonResponse.get("color");
            if (printTypeElement != null) {
                String printType = printTypeElement.getAsString();
                printerData.setColorDefault(printType.equals("STANDARD_COLOR") || printType.equals("CUSTOM_COLOR"));
            }
        }
    }

    /**
     * Reads prices[defaultMediaSize] and records a price, a type code and a possible-flag for each
     * of the four color keys that has a pricePerPage. If both the standard and custom variant of a
     * kind are present, the one that comes later in the object wins, since Gson keeps insertion
     * order. Returns true when at least one price was found. For example,
     * {"STANDARD_MONOCHROME":{"pricePerPage":10}} alone gives black type 1 and returns true, while
     * an empty object returns false.
     */
    private boolean setColorSettings(JsonObject capabilityObject) {
        JsonObject jsonResponse = new JsonObject();
        JsonObject jsonSettings = new JsonObject();
        JsonElement settingElements = capabilityObject.get("prices");
        if (settingElements != null) {
            jsonResponse = settingElements
                    .getAsJsonObject();
        }
        boolean isValidMediaFormat = false;
        // The currency is stored even when the media-size lookup below then fails.
        JsonElement currencyElement = jsonResponse.get("currency");
        if (currencyElement != null) {
            printerData.setCurrency(currencyElement.getAsString());
        }
        JsonElement mediaSizeElement = jsonResponse.get(defaultMediaSize);
        if (mediaSizeElement != null) {
            jsonSettings = mediaSizeElement.getAsJsonObject();

            int offlineMode = 0; // offline mode means that both (black and color) settings are empty - can happen when printer is offline and the admin hasn't set any settings
            for (Map.Entry<String, JsonElement> entry : jsonSettings.entrySet()) {
                String value = entry.getKey();
                switch (value) {
                    case "STANDARD_MONOCHROME":
                        JsonElement onlyPageMonochromeCostsElement = entry.getValue().getAsJsonObject().get("pricePerPage");
                        if (onlyPageMonochromeCostsElement != null) {
                            printerData.setPagePriceBW(onlyPageMonochromeCostsElement.getAsInt());
                            printerData.setBlackType(1);
                            printerData.setBlackWhitePossible(true);
                            offlineMode++;
                        }
                        break;
                    case "CUSTOM_MONOCHROME":
                        onlyPageMonochromeCostsElement = entry.getValue().getAsJsonObject().get("pricePerPage");
                        if (onlyPageMonochromeCostsElement != null) {
                            printerData.setPagePriceBW(onlyPageMonochromeCostsElement.getAsInt());
                            printerData.setBlackType(3);
                            printerData.setBlackWhitePossible(true);
                            offlineMode++;
                        }
                        break;
                    case "STANDARD_COLOR":
                        JsonElement onlyPageColourCostsElement = entry.getValue().getAsJsonObject().get("pricePerPage");
                        if (onlyPageColourCostsElement != null) {
                            printerData.setPagePriceColour(onlyPageColourCostsElement.getAsInt());
                            printerData.setColorType(0);
                            printerData.setColorPossible(true);
                            offlineMode++;
                        }
                        break;
                    case "CUSTOM_COLOR":
                        onlyPageColourCostsElement = entry.getValue().getAsJsonObject().get("pricePerPage");
                        if (onlyPageColourCostsElement != null) {
                            printerData.setPagePriceColour(onlyPageColourCostsElement.getAsInt());
                            printerData.setColorType(2);
                            printerData.setColorPossible(true);
                            offlineMode++;
                        }
                        break;
                }
            }
            isValidMediaFormat = offlineMode > 0;
        }
        return isValidMediaFormat;
    }

    /**
     * Looks up capabilities.mediaSize[defaultMediaSize] and stores it twice: as a Gson object here
     * and, after a round trip through a string, as the org.json object that createDocumentTicket
     * puts into the ticket. If that conversion fails, an empty object is stored but the result
     * still counts as valid.
     */
    private boolean setMediaSize(JsonObject capabilityObject) {
        JsonElement capabilitiesElement = capabilityObject.get("capabilities");
        boolean valid = false;
        if (capabilitiesElement != null) {
            JsonObject capabilitiesJson = capabilitiesElement
                    .getAsJsonObject();
            JsonElement mediaElement = capabilitiesJson.get("mediaSize");
            if (mediaElement != null) {
                JsonObject mediaJson = mediaElement.getAsJsonObject();
                JsonElement jsonElement = mediaJson.get(defaultMediaSize);

                if (jsonElement != null) {
                    mediaSizeObj = jsonElement.getAsJsonObject();
                    valid = true;
                    try {
                        printerData.setMediaSizeObj(new JSONObject(mediaSizeObj.toString()));
                    } catch (JSONException e) {
                        printerData.setMediaSizeObj(new JSONObject());
                    }
                }
            }
        }
        return valid;
    }

    CountryData getCountryData() {
        return countryData;
    }

    /**
     * Fills countryData from the region response. A missing vat object is not counted as an error,
     * but a vat object without rate or name is. A missing currency or majorMinorUnitFactor adds an
     * error.
     */
    boolean parseAndStoreRegionJson(JsonObject json) {
        int errors = 0;
        JsonElement vatElement = json.get("vat");
        if (vatElement != null) {
            JsonObject jsonObject = vatElement.getAsJsonObject();
            JsonElement vatRateElement = jsonObject.get("rate");
            if (vatRateElement != null) {
                countryData.setRegionVatRate(vatRateElement.getAsDouble());
            } else {
                errors++;
            }
            JsonElement vatNameElement = jsonObject.get("name");
            if (vatNameElement != null) {
                countryData.setVatName(vatNameElement.getAsString());
            } else {
                errors++;
            }
        }
        JsonElement companyIdentifierNameElement = json.get("companyIdentifierName");
        if (companyIdentifierNameElement != null) {
            countryData.setCompanyIdentifierName(companyIdentifierNameElement.getAsString());
        } else {
            errors++;
        }
        JsonElement currency = json.get("currency");
        if (currency != null) {
            JsonObject jsonObject = currency.getAsJsonObject();
            JsonElement majorMinorUnitFactor = jsonObject.get("majorMinorUnitFactor");
            if (majorMinorUnitFactor != null) {
                countryData.setMajorMinorUnitFactor(majorMinorUnitFactor.getAsInt());
            } else {
                errors++;
            }
        } else {
            errors++;
        }
        return errors == 0;
    }

    /**
     * Adds the location response to the state left by the device parse. hostId, region and both
     * coordinates are required, while vatRate is optional and may be JSON null. The printer
     * address is always rebuilt, so it becomes an empty string when name and address are both
     * absent.
     */
    boolean parseAndStoreLocationJson(JsonObject json) {
        int errors = 0;
        JsonElement hostIdElement = json.get("hostId");
        if (hostIdElement != null) {
            hostId = hostIdElement.getAsString();
        } else {
            errors++;
        }

        JsonElement regionIdElement = json.get("region");
        if (regionIdElement != null) {
            regionId = regionIdElement.getAsString();
        } else {
            errors++;
        }

        JsonElement geoLocationElement = json.get("geoLocation");
        if (geoLocationElement != null) {
            JsonObject geoLocationJson = geoLocationElement.getAsJsonObject();
            JsonElement longElt = geoLocationJson.get("longitude");
            if (longElt != null) {
                printerData.setLongitude(longElt.getAsDouble());
            } else {
                errors++;
            }
            JsonElement latElt = geoLocationJson.get("latitude");
            if (latElt != null) {
                printerData.setLatitude(latElt.getAsDouble());
            } else {
                errors++;
            }
        } else {
            errors++;
        }

        setPrinterAddress(json);

        JsonElement taxRate = json.get("vatRate");
        if (taxRate != null && !taxRate.isJsonNull()) {
            printerData.setLocationVatRate(taxRate.getAsDouble());
        }
        return errors == 0;
    }

    /**
     * Prefixes the optional address name followed by ", ", then the formatted address. It always
     * overwrites the host address, with an empty string when "address" is missing.
     */
    private void setVelveniaHostAddress(JsonObject json) {
        JsonElement addressElement = json.get("address");
        String address = "";
        if (addressElement != null) {
            JsonObject addressJson = addressElement.getAsJsonObject();
            JsonElement hostNameElement = addressJson.get("name");
            if (hostNameElement != null) {
                address += hostNameElement.getAsString();
                address += ", ";
            }
            address += parseAddressJson(addressJson);
        }
        velveniaHostData.setAddress(address);
    }

    /**
     * Joins whichever parts are present in a fixed order. For example, street "Main", streetNumber
     * "5", zip "1000", town "X", country "Y" gives "Main 5, 1000 X, Y". Without streetNumber the
     * same input gives "Main 1000 X, Y", and with country missing the string ends in ", ".
     */
    private String parseAddressJson(JsonObject json) {
        String addressString = "";
        JsonElement streetElement = json.get("street");
        if (streetElement != null) {
            addressString += streetElement.getAsString();
            addressString += " ";
        }
        JsonElement streetNumberElement = json.get("streetNumber");
        if (streetNumberElement != null) {
            addressString += streetNumberElement.getAsString();
            addressString += ", ";
        }
        JsonElement zipElement = json.get("zip");
        if (zipElement != null) {
            addressString += zipElement.getAsString();
            addressString += " ";
        }
        JsonElement townElement = json.get("town");
        if (townElement != null) {
            addressString += townElement.getAsString();
            addressString += ", ";
        }
        JsonElement countryElement = json.get("country");
        if (countryElement != null) {
            addressString += countryElement.getAsString();
        }
        return addressString;
    }

    /**
     * Same layout as the host address, but the name is read from the top level of the location
     * object instead of from inside "address".
     */
    private void setPrinterAddress(JsonObject json) {
        String addressString = "";
        JsonElement nameElement = json.get("name");
        if (nameElement != null) {
            addressString += nameElement.getAsString();
            addressString += ", ";
        }
        JsonElement addressElement = json.get("address");
        if (addressElement != null) {
            JsonObject addressJson = addressElement.getAsJsonObject();
            addressString += parseAddressJson(addressJson);
        }
        printerData.setAddress(addressString);
    }


    /**
     * Fills the host fields from the host response. displayId, taxNumber and settings.vat are
     * required, and each one that is missing adds an error. The address is always rebuilt at the
     * end.
     */
    boolean parseAndStoreHostJson(JsonObject json) {
        int errors = 0;
        JsonElement displayIdElement = json.get("displayId");
        if (displayIdElement != null) {
            printerData.setHostId(displayIdElement.getAsString());
            // A present displayId replaces velveniaHostData, so it must be handled before the tax
            // id, which is set on whichever object is current. Without displayId, the tax id and
            // address go onto the existing object.
            velveniaHostData = new VelveniaHostData(displayIdElement.getAsString());
        } else {
            errors++;
        }

        JsonElement taxNumberElement = json.get("taxNumber");
        if (taxNumberElement != null) {
            printerData.setHostTaxId(taxNumberElement.getAsString());
            velveniaHostData.setTaxId(taxNumberElement.getAsString());
        } else {
            errors++;
        }

        JsonElement settingsElement = json.get("settings");
        if (settingsElement != null) {
            JsonObject settingsObject = settingsElement.getAsJsonObject();
            JsonElement vatElement = settingsObject.get("vat");
            if (vatElement != null) {
                velveniaHostData.setAddVAT(vatElement.getAsBoolean());
            } else {
                errors++;
            }
        } else {
            errors++;
        }

        setVelveniaHostAddress(json);

        return errors == 0;
    }

    /**
     * Converts a duration in seconds into an absolute epoch-millisecond time. For example, 3600
     * seconds from now is now + 3,600,000 ms.
     */
    private long getNowPlusSeconds(long seconds) {
        Date now = new Date();
        return now.getTime() + seconds * 1000;
    }

    /**
     * Gives a token response without expires_in a one-hour expiry by default, measured from the
     * moment the response is parsed.
     */
    private void resetTokens() {
        accessToken = "";
        refreshToken = "";
        accessTokenExpiry = getNowPlusSeconds(3600);
    }

    /**
     * Clears the previous tokens first, so a response without access_token leaves the adapter with
     * no usable token and returns false. For example, expires_in 3600 sets the expiry one hour
     * ahead, and accessTokenAvailable then stays true for the first 50 minutes. A missing
     * refresh_token leaves it empty, and buildTokenRefreshPayload then sends an empty string.
     */
    boolean parseAndStoreAccessTokenJson(JsonObject json) {
        resetTokens();

        JsonElement accessTokenElement = json.get("access_token");

        if (accessTokenElement != null) {
            accessToken = accessTokenElement.getAsString();
        }

        JsonElement refreshTokenElement = json.get("refresh_token");

        if (refreshTokenElement != null) {
            refreshToken = refreshTokenElement.getAsString();
        }
        JsonElement expireTimeElement = json.get("expires_in");

        if (expireTimeElement != null) {
            int expireTime = expireTimeElement.getAsInt();
            accessTokenExpiry = getNowPlusSeconds(expireTime);
        }

        return !accessToken.isEmpty();
    }

    private void addPaymentScheme(PaymentScheme paymentScheme) {
        acceptedPaymentSchemes.add(paymentScheme);
    }

    /**
     * Rebuilds the list from the array in array order. Entries without vendor or vendor.vendorId,
     * and vendor ids not matched below, are skipped without error. Repeated vendors are added
     * again, once per entry.
     */
    private void setAcceptedPaymentSchemes(JsonArray paytypesJson) {
        acceptedPaymentSchemes = new ArrayList<>();
        for (JsonElement paytype : paytypesJson) {
            final JsonObject paytypeJson = paytype.getAsJsonObject();

            final JsonElement vendorElement = paytypeJson.get("vendor");
            if (vendorElement == null) continue;

            final JsonElement vendorIdElement = vendorElement.getAsJsonObject().get("vendorId");
            if (vendorIdElement == null) continue;

            final String vendorId = vendorIdElement.getAsString();

            Optional<PaymentScheme> optionalPaymentScheme;

            switch (vendorId) {
                case "ADYEN":
                    optionalPaymentScheme = Optional.of(AdyenPaymentScheme.fromJson(paytypeJson));
                    break;
                case "VELVENIA":
                    optionalPaymentScheme = Optional.of(VelveniaPaymentScheme.fromJson(paytypeJson));
                    break;
                case "ENVISIONWARE":
                    optionalPaymentScheme = Optional.of(EnvisionWarePaymentScheme.fromJson(paytypeJson));
                    break;
                case "ACCOUNT_QUOTA":
                    optionalPaymentScheme = Optional.of(AccountQuotaPaymentScheme.fromJson(paytypeJson));
                    break;
                case "FRISBII":
                    optionalPaymentScheme = Optional.of(FrisbiiPaymentScheme.fromJson(paytypeJson));
                    break;
                case "VELVENIA_PAYMENT_CONNECTOR":
                    // The VELVENIA_PAYMENT_CONNECTOR vendor id maps to EasyPayPaymentScheme, not
                    // to VelveniaPaymentScheme.
                    optionalPaymentScheme = Optional.of(EasyPayPaymentScheme.fromJson(paytypeJson));
                    break;
                default:
                    optionalPaymentScheme = Optional.empty();
            }

            optionalPaymentScheme
                    .ifPresent(paymentScheme -> acceptedPaymentSchemes.add(paymentScheme));
        }
    }

    /**
     * Returns false and keeps the previous jobUid when documentId is missing.
     */
    boolean parseAndStoreDocumentCreatedJson(JsonObject json) {
        JsonElement documentIdElement = json.get("documentId");
        if (documentIdElement != null) {
            jobUid = documentIdElement.getAsString();
            return true;
        }
        return false;
    }

    /**
     * @param jsonObject a document description
     * @return The app-internal document state
     */
    int parseDocumentState(JsonObject jsonObject) {
        // Picks the state of the history entry with the greatest time. Because the comparison uses
        // >=, a tie goes to the later entry; for example, entries (100, QUEUED), (200, DONE),
        // (200, ERROR) give ERROR. An entry without "time" or "state" throws a
        // NullPointerException, and a missing history gives UNKNOWN.
        JsonElement tmpHistoryElt = jsonObject.get("history");
        String currentState = "UNKNOWN";
        if (tmpHistoryElt != null) {
            JsonArray historyArray = tmpHistoryElt.getAsJsonArray();
            long latestTime = 0;
            for (final JsonElement historyElement : historyArray) {
                final JsonObject historyEntry = historyElement.getAsJsonObject();
                final long currentTime = historyEntry.get("time").getAsLong();
                if (currentTime >= latestTime) {
                    latestTime = currentTime;
                    currentState = historyEntry.get("state").getAsString();
                }
            }
        }

        return networkStateToAppState(currentState);
    }

    /**
     * Inverse of networkStateToAppState for the eight known statuses. Any other code gives
     * "UNKNOWN", which maps back to JOB_STATUS_UNKNOWN. The case labels require the MainActivity
     * status values to be compile-time constants.
     */
    public static String appStateToNetworkState(int appState) {
        switch (appState) {
            case MainActivity.JOB_STATUS_PENDING_RELEASE:
                return "PENDING_RELEASE";
            case MainActivity.JOB_STATUS_QUEUED:
                return "QUEUED";
            case MainActivity.JOB_STATUS_IN_PROGRESS:
                return "IN_PROGRESS";
            case MainActivity.JOB_STATUS_DONE:
                return "DONE";
            case MainActivity.JOB_STATUS_ERROR:
                return "ERROR";
            case MainActivity.JOB_STATUS_DELIVERED_TO_THIRD_PARTY:
                return "DELIVERED_TO_THIRD_PARTY";
            case MainActivity.JOB_STATUS_SUBMITTED:
                return "SUBMITTED";
            case MainActivity.JOB_STATUS_DELETED:
                return "DELETED";
        }
        return "UNKNOWN";
    }

    /**
     * Unrecognized strings, including "UNKNOWN", become JOB_STATUS_UNKNOWN.
     */
    private int networkStateToAppState(String networkState) {
        switch (networkState) {
            case "PENDING_RELEASE":
                return MainActivity.JOB_STATUS_PENDING_RELEASE;
            case "QUEUED":
                return MainActivity.JOB_STATUS_QUEUED;
            case "IN_PROGRESS":
                return MainActivity.JOB_STATUS_IN_PROGRESS;
            case "DONE":
                return MainActivity.JOB_STATUS_DONE;
            case "ERROR":
                return MainActivity.JOB_STATUS_ERROR;
            case "DELIVERED_TO_THIRD_PARTY":
                return MainActivity.JOB_STATUS_DELIVERED_TO_THIRD_PARTY;
            case "SUBMITTED":
                return MainActivity.JOB_STATUS_SUBMITTED;
            case "DELETED":
                return MainActivity.JOB_STATUS_DELETED;
            default:
                return MainActivity.JOB_STATUS_UNKNOWN;
        }
    }

    private String getAuthGrantType() {
        return "urn:com:velvenia:grants:public-printing";
    }

    /**
     * The first token request carries only the grant type and client id, with no refresh token, so
     * it is the request to use when no refresh token is stored.
     */
    JsonObject buildAuthPayload() {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("grant_type", getAuthGrantType());
        credentials.addProperty("client_id", "urn:com:velvenia:clients:android-app");
        return credentials;
    }

    /**
     * Uses the refresh token stored by the last parseAndStoreAccessTokenJson.
     */
    JsonObject buildTokenRefreshPayload() {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("grant_type", "refresh_token");
        credentials.addProperty("refresh_token", refreshToken);
        return credentials;
    }

    /**
     * A missing or empty paytypes array leaves the previous payment schemes as they were.
     */
    void parseAndStorePayTypesJson(JsonObject json) {
        JsonElement paytypesElement = json.get("paytypes");
        if (paytypesElement != null) {
            JsonArray paytypesJson = paytypesElement.getAsJsonArray();
            if (!paytypesJson.isEmpty()) {
                setAcceptedPaymentSchemes(paytypesJson);
            }
        }
    }

    /**
     * Static, so it changes the mode for every instance. While hardcodeLegacyModeEnabled is false,
     * this stores the argument unchanged; if that flag were true, legacy mode would stay on
     * whatever is passed.
     */
    public static void setLegacyMode(boolean legacyModeEnabled) {
        useLegacyFileService = hardcodeLegacyModeEnabled || legacyModeEnabled;
    }

    public static boolean isLegacyMode() {
        return useLegacyFileService;
    }
}
